/*
 * Queues a named job for an authenticated client and replies with the new job ID. The payload is
 * decoded into a job name and a parameter array. The registry supplies the Job for that name,
 * JobManager queues it, and the ID it returns is serialized into a START reply.
 */
package net.elneto.server.handler.core.message;

import net.elneto.data.DataSerializer;
import net.elneto.data.message.JobMessage;
import net.elneto.data.message.JobParametersMessage;
import net.elneto.job.Job;
import net.elneto.registry.JobRegistry;
import net.elneto.server.ClientConnection;
import net.elneto.server.handler.core.MessageHandler;
import net.elneto.util.AuthenticationHelper;
import net.elneto.util.thread.JobManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.buffer.Buffer;

public class StartMessageHandler implements MessageHandler {

  private static final String MESSAGE = "START";
  private final Logger LOG = LoggerFactory.getLogger(StartMessageHandler.class);
  
  @Override
  public String getCommandString() {
    return MESSAGE;
  }

  @Override
  public void handle(final JobMessage message, final ClientConnection client) {
    if (!client.isAuthenticated()) {
      AuthenticationHelper.sendAuthRequired(client);
      return;
    }
    
    // Queue job and send back job ID
    JobParametersMessage parameters = JobParametersMessage.fromByteArray(message.getPayload());
    
    String jobName = parameters.getJobName();
    String[] jobParameters = parameters.getJobParameters();

    Job job = JobRegistry.instance().get(jobName);
    // The name is passed along with the Job, and queue returns the ID that later STATUS and STOP
    // requests refer to.
    String jobId = JobManager.instance().queue(job, jobName, jobParameters);
    // A null parameter array is logged as a count of "0".
    LOG.info("Start: job={} parameterCount={} jobId={}", jobName, jobParameters == null ? "0" : jobParameters.length, jobId);

    // The reply only confirms the queueing and carries the ID; it does not wait for the job to
    // run.
    JobMessage response = new JobMessage(MESSAGE, DataSerializer.serialize(jobId));
    Buffer buffer = new Buffer(DataSerializer.packetize(response.toByteArray()));
    client.getEndpoint().write(buffer);
  }
     
}
