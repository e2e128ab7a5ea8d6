/*
 * Runs the console client's side of a session. Typed lines are split into words and offered to
 * each registered command handler; connect, disconnect and status are handled here when no handler
 * takes the line. Replies from the server arrive through callbacks set in the constructor, which
 * print job lists, job IDs and statuses to the console writer. A rejected authentication triggers
 * one automatic login with the supplied credentials.
 */
package net.elneto.client;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jline.console.ConsoleReader;
import jline.console.completer.StringsCompleter;

import net.elneto.api.Client;
import net.elneto.client.handler.CommandHandler;
import net.elneto.client.handler.HelpCommandHandler;
import net.elneto.client.handler.ListCommandHandler;
import net.elneto.client.handler.LoginCommandHandler;
import net.elneto.client.handler.QuitCommandHandler;
import net.elneto.client.handler.StartJobCommandHandler;
import net.elneto.client.handler.StatusCommandHandler;
import net.elneto.client.handler.StopJobCommandHandler;
import net.elneto.client.handler.StreamCommandHandler;
import net.elneto.client.handler.SubscribeCommandHandler;
import net.elneto.client.handler.UnsubscribeCommandHandler;
import net.elneto.data.DataSerializer;
import net.elneto.data.MD5;
import net.elneto.data.message.JobMessage;
import net.elneto.data.message.JobResponseMessage;

public class ClientCommandHandler {

	private final ConsoleReader reader;
	private final PrintWriter out;
	private final String username;
	private final String password;
	private Client client;
	private List<CommandHandler> commandHandlers;
	/**
	 * True once no further automatic login should be made: set at construction when neither
	 * username nor password was given, and after the first login attempt in handleAuth.
	 */
	private boolean authAttempted;
	
	public ClientCommandHandler(ConsoleReader reader, String username, String password) {
		Objects.requireNonNull(reader);
		
		this.reader = reader;
		this.out = new PrintWriter(reader.getOutput());
		this.client = new Client();
		this.username = username;
		this.password = password;
		if ((username == null) && (password == null)) {
			authAttempted = true;
		} else {
			authAttempted = false;
		}
		commandHandlers = new ArrayList<>();
		
		reader.addCompleter(new StringsCompleter(
				"connect",
				"disconnect",
				"status",
				"help",
				"quit",
				"exit",
				"start",
				"stop",
				"list all",
				"list queued",
				"list running",
				"list completed",
				"list stopped",
				"list failed",
				"status",
				"stream status",
				"stream size",
				"stream open",
				"stream close",
				"login"
		));
		
		// handle asks every handler in turn, in this order, and does not stop at the first match,
		// so more than one handler can act on the same line.
		commandHandlers.add(new ListCommandHandler(out, this.client));
		commandHandlers.add(new StartJobCommandHandler(out, this.client));
		commandHandlers.add(new QuitCommandHandler(out, this.client));
		commandHandlers.add(new HelpCommandHandler(out, this.client));
		commandHandlers.add(new StopJobCommandHandler(out, this.client));
		commandHandlers.add(new StatusCommandHandler(out, this.client));
		commandHandlers.add(new StreamCommandHandler(out, this.client));
		commandHandlers.add(new LoginCommandHandler(out, this.client));
		commandHandlers.add(new SubscribeCommandHandler(out, this.client));
		commandHandlers.add(new UnsubscribeCommandHandler(out, this.client));
		
		// The connection name passed to onMessage is ignored, so messages from any named
		// connection go to the same display code.
		this.client.onConnect(x -> {
			System.err.println("Connected to "+x);
		}).onDisconnect(x -> {
			System.err.println("Connection lost/unavailable from "+x);
		}).onMessage((name, message) -> {
			handleMessageReceived(message);
		}).onAuthentication(
			this::handleAuth
		);
	}
	
	public void handle(String command) {
		Objects.requireNonNull(command);
		if (command.length() == 0) return;
		
		List<String> list = new ArrayList<>();
		// A word is either a run starting with any character but a double quote, or a quoted span;
		// quotes are then stripped, so start "nightly build" now gives start, nightly build and
		// now.
		Matcher m = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(command);

		while (m.find()) {
		    String val = m.group(1);
		    if (val.startsWith("\"")) val = val.substring(1);
		    if (val.endsWith("\"")) val = val.substring(0, val.length() - 1);
		    list.add(val);
		}
		
		String[] commands = list.stream().toArray(String[]::new);
		boolean handled = false;
		
		for (CommandHandler handler :commandHandlers) {
			if (handler.canHandle(commands)) {
				handler.handle(commands);
				handled = true;
			}
		}
		
		// These fallbacks are reached only when no handler accepted the line: bare disconnect and
		// status act on the connection named Main, and connect with an address opens it under that
		// name; only the second word is used as the address.
		if (!handled) {
			if (commands.length == 1) {
				String checkCommand = commands[0].toLowerCase();
				if (checkCommand.equals("disconnect")) {
					client.getClientConnection("Main").disconnect();
					return;
				} else if (checkCommand.equals("connect")) {
					out.println("Usage: connect [ip:port]\n");
					return;
				} else if (checkCommand.equals("status")) {
					out.println(client.getClientConnection("Main").getConnectStatus()+"\n");
					return;
				}
			} else if (commands.length > 1) {
				switch (commands[0].toLowerCase()) {
					case "connect":
						client.addClient("Main", commands[1]);
						return;
				}
			}
			out.println("Unknown command: "+command+"\n");
		}
	}
	
	/**
	 * Called with the server's verdict. On the first rejection, if credentials were supplied, it
	 * logs in once with the username and the MD5 digest of the password; any later rejection only
	 * prints a notice, so a wrong password cannot cause repeated attempts.
	 */
	private void handleAuth(boolean auth) {
		if (auth) {
			System.err.println("Authentication successful.");
		} else if (authAttempted) {
			System.err.println("Authentication required.");
		} else {
			client.authenticate("Main", username, MD5.md5(password));
			authAttempted = true;
		}
	}
	
	/**
	 * The message name decides how the payload is decoded: LIST holds a list of job records, START
	 * a job ID string, STOP a Boolean result, and STATUS and STREAM a string. An empty payload is
	 * reported only for LIST and is silently ignored for the others.
	 */
	private void handleMessageReceived(JobMessage message) {
		Objects.requireNonNull(message);
		
		if (message.getMessage().equals("LIST")) {
			if (message.getPayload().length > 0) {
				@SuppressWarnings("unchecked")
				List<JobResponseMessage> jobs = 
					(List<JobResponseMessage>)DataSerializer.deserialize(message.getPayload());
				displayJobs(jobs);
				out.flush();
			} else {
				out.println("Unable to retrieve LIST payload.  Empty list?");
			}
		} else if (message.getMessage().equals("START")) {
			if (message.getPayload().length > 0) {
				String jobId = 
					(String)DataSerializer.deserialize(message.getPayload());
				
				out.println("Job queued: ID="+jobId);
				out.flush();
			}
		} else if (message.getMessage().equals("STOP")) {
			if (message.getPayload().length > 0) {
				Boolean stopStatus = 
					(Boolean)DataSerializer.deserialize(message.getPayload());
				
				out.println("Job stopped: result="+stopStatus);
				out.flush();
			}
		} else if (message.getMessage().equals("STATUS")) {
			if (message.getPayload().length > 0) {
				String jobStatus =
					(String)DataSerializer.deserialize(message.getPayload());
				
				out.println("Job status: "+jobStatus);
				out.flush();
			}
		} else if (message.getMessage().equals("STREAM")) {
			if (message.getPayload().length > 0) {
				String streamResponse =
						(String)DataSerializer.deserialize(message.getPayload());
				
				out.println("Stream response: "+streamResponse);
				out.flush();
			}
		} else {
			out.println("Unexpected message received: "+message.getMessage());
		}
		out.flush();
	}
	
	/**
	 * Jobs whose status is AVAILABLE are listed with their descriptions as jobs the server offers;
	 * all others go into a two-column table of ID and status.
	 */
	private void displayJobs(List<JobResponseMessage> jobs) {
		List<JobResponseMessage> availableJobs = new ArrayList<>();
		List<JobResponseMessage> otherJobs = new ArrayList<>();
		
		for (JobResponseMessage job : jobs) {
			if ("AVAILABLE".equals(job.getJobStatus())) {
				availableJobs.add(job);
			} else {
				otherJobs.add(job);
			}
		}
		
		if (availableJobs.size() > 0) {
			out.println("Available jobs on this server:");
			availableJobs.forEach(x -> out.println(" - '"+x.getJobId()+"' ("+x.getJobDescription()+")"));
		}
		
		if (otherJobs.size() > 0) {
			out.println("+--------------------------------------+----------------+");
			out.println("| Job ID                               | Status         |");
			out.println("+--------------------------------------+----------------+");
			// The status is padded to 14 columns but the ID is not, so rows line up with the
			// 36-character header column only when the ID is exactly 36 characters long.
			otherJobs.forEach(x -> out.println(String.format("| %s | %-14s |", x.getJobId(), x.getJobStatus())));
			out.println("+--------------------------------------+----------------+");
		}
	}
}
