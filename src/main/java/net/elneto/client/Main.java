/*
 * Starts the interactive console client. After printing a banner it reads the command-line options
 * and builds one ClientCommandHandler with the given credentials. It optionally connects straight
 * away, then feeds every console line to that handler until input ends.
 */
package net.elneto.client;

import java.util.concurrent.atomic.AtomicInteger;

import jline.console.ConsoleReader;

public class Main {

	/**
	 * Set only by processArgs; each stays null when its option is absent, and ClientCommandHandler
	 * skips the automatic login only when both username and password are null.
	 */
	private static String username;
	private static String password;
	private static String connectHostname;
	
	public static void main(String[] args) throws Exception {
		System.out.println("    _____            __  __                       __                ");
		System.out.println("   / ___/_________ _/ /_/ /____  ______________  / /_  ___  ________");
		System.out.println("   \\__ \\/ ___/ __ `/ __/ __/ _ \\/ ___/ ___/ __ \\/ __ \\/ _ \\/ ___/ _ \\");
		System.out.println("  ___/ / /__/ /_/ / /_/ /_/  __/ /  (__  ) /_/ / / / /  __/ /  /  __/");
		System.out.println(" /____/\\___/\\__,_/\\__/\\__/\\___/_/  /____/ .___/_/ /_/\\___/_/   \\___/");
        System.out.println("                                       /_/");
		System.out.println();
		System.out.println("Elneto Client: Command line interface (CLI)");
		System.out.println("Type \"help\" for help.  Use arrows to navigate command history.\n");
		
		AtomicInteger commandCounter = new AtomicInteger(0);
        ConsoleReader reader = new ConsoleReader();
        String line;
        
        connectHostname = null;
        if (args.length > 0) {
        	processArgs(args);
        }
        
        ClientCommandHandler handler = new ClientCommandHandler(reader, username, password);
        
        // The -c host goes through the same path as a typed connect command, so it is split into
        // words and handled exactly as if typed at the prompt.
        if (connectHostname != null) {
        	handler.handle("connect "+connectHostname);
        }
        
        reader.setPrompt(commandCounter.incrementAndGet()+"> ");
        // readLine returns null at end of input, which ends the loop and the program; the prompt
        // number grows by one after each line.
        while ((line = reader.readLine()) != null) {
        	handler.handle(line);
        	reader.setPrompt(commandCounter.incrementAndGet()+"> ");
        }
        
	}
	
	/**
	 * Options are read left to right. -c, -u and -p consume the next argument, and a missing value
	 * exits with status -1. -h exits after printing help, unknown arguments are ignored, and a
	 * repeated option keeps its last value.
	 */
	private static void processArgs(String[] args) {
		for (int i=0;i<args.length;i++) {
			if ("-h".equals(args[i])) {
				giveHelp();
				System.exit(0);
			} else if ("-c".equals(args[i])) {
				i++;
				if (i >= args.length) {
					System.out.println("-c requires a hostname.");
					System.exit(-1);
				}
				connectHostname = args[i];
			} else if ("-u".equals(args[i])) {
				i++;
				if (i >= args.length) {
					System.out.println("-u requires a username.");
					System.exit(-1);
				}
				username = args[i];
			} else if ("-p".equals(args[i])) {
				i++;
				if (i >= args.length) {
					System.out.println("-p requires a password.");
					System.exit(-1);
				}
				password = args[i];
			}
		}
	}
	
	private static void giveHelp() {
		System.out.println("Usage:");
		System.out.println("------");
		System.out.println("    -h            Gives help.");
		System.out.println("    -c [host]     Connects to the specified host.");
		System.out.println("    -u [user]     Specifies a username for authentication.");
		System.out.println("    -p [pass]     Specifies a password for authentication.");
		System.out.println();
	}
}
