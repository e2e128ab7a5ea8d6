/*
 * Answers LIST requests with a list of job ids or registered job names, written back to the same
 * client. A payload is decoded into job parameters whose job name field acts as a filter keyword;
 * queued ids come from the job manager, while running, completed, stopped and failed ids come from
 * the job manager cache. An unrecognised keyword or a missing payload falls back to the registry's
 * job names. Each reply is a LIST message carrying the serialized list, packetized before the
 * write.
 */
package net.elneto.server.handler.message;

import java.util.ArrayList;
import java.util.List;

import net.elneto.data.DataSerializer;
import net.elneto.data.message.JobMessage;
import net.elneto.data.message.JobParametersMessage;
import net.elneto.registry.JobRegistry;
import net.elneto.server.ClientConnection;
import net.elneto.server.handler.MessageHandler;
import net.elneto.util.thread.JobExecutionResult;
import net.elneto.util.thread.JobManager;
import net.elneto.util.thread.JobManagerCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.buffer.Buffer;

public class ListMessageHandler implements MessageHandler {

  private static final String MESSAGE = "LIST";
  private final Logger LOG = LoggerFactory.getLogger(ListMessageHandler.class);

  @SuppressWarnings("unchecked")
  @Override
  public void handle(JobMessage message, ClientConnection client) {
    if (message.getPayload()!=null) {
      JobParametersMessage parameters = JobParametersMessage.fromByteArray(message.getPayload());
      List<String> returnList = new ArrayList<>();
      JobMessage response = null;
      Buffer buffer = null;

      // The keyword is lowercased first, so "Running" and "RUNNING" both select the running set.
      switch (parameters.getJobName().toLowerCase()) {
        case "queued":
          JobManager.instance().getQueuedJobs().stream().forEach(x -> returnList.add(x.getJobContext().getJobId()));
          break;
        case "running":
          JobManagerCache.instance().getRunningJobs().stream().forEach(x -> returnList.add(x.getJobContext().getJobId()));
          break;
        case "completed":
          JobManagerCache.instance().getCompletedJobs().stream().forEach(x -> returnList.add(x.getJobContext().getJobId()));
          break;
        // Stopped and failed jobs share the cache's failed collection and are told apart only by
        // the job result recorded in each job context.
        case "stopped":
          JobManagerCache.instance().getFailedJobs().stream().forEach(x -> {
            if (x.getJobContext().getJobResult() == JobExecutionResult.STOPPED) returnList.add(x.getJobContext().getJobId());
          });
          break;
        case "failed":
          JobManagerCache.instance().getFailedJobs().stream().forEach(x -> {
            if (x.getJobContext().getJobResult() == JobExecutionResult.FAILED) returnList.add(x.getJobContext().getJobId());
          });
          break;
        // "all" joins running, completed and failed ids in that order; queued jobs are not part of
        // it.
        case "all":
          JobManagerCache.instance().getRunningJobs().stream().forEach(x -> returnList.add(x.getJobContext().getJobId()));
          JobManagerCache.instance().getCompletedJobs().stream().forEach(x -> returnList.add(x.getJobContext().getJobId()));
          JobManagerCache.instance().getFailedJobs().stream().forEach(x -> returnList.add(x.getJobContext().getJobId()));
          break;
        // Any other keyword, such as "foo", lists the names the registry holds rather than job
        // ids.
        default:
          returnList.addAll(JobRegistry.instance().getJobs().keySet());
          break;
      }
      response = new JobMessage(MESSAGE, DataSerializer.serialize(returnList));
      buffer = new Buffer(DataSerializer.packetize(response.toByteArray()));
      client.getEndpoint().write(buffer);
    } else {
      List<String> jobs = new ArrayList<>(JobRegistry.instance().getJobs().keySet());
      JobMessage response = new JobMessage(MESSAGE, DataSerializer.serialize(jobs));
      Buffer buffer = new Buffer(DataSerializer.packetize(response.toByteArray()));
      client.getEndpoint().write(buffer);
    }
  }

  @Override
  public boolean canHandle(final JobMessage message) {
    // Matching is exact and case-sensitive, so a message named "list" is not taken by this
    // handler.
    return (message != null && message.getMessage().equals(MESSAGE));
  }

}
