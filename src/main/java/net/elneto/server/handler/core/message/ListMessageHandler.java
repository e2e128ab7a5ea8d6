/*
 * Answers the LIST command for an authenticated client with a serialized list of
 * JobResponseMessage entries. The payload's job name picks what to list: queued jobs from
 * JobManager, or running, completed, stopped or failed jobs from JobManagerCache. "all" gathers
 * every one of those groups. Any other name, or no payload at all, lists the registered job types
 * with their descriptions. The list is put in a LIST JobMessage, turned to bytes, framed by
 * DataSerializer.packetize and written to the client's endpoint.
 */
package net.elneto.server.handler.core.message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.elneto.data.DataSerializer;
import net.elneto.data.message.JobMessage;
import net.elneto.data.message.JobParametersMessage;
import net.elneto.data.message.JobResponseMessage;
import net.elneto.job.Job;
import net.elneto.registry.JobRegistry;
import net.elneto.server.ClientConnection;
import net.elneto.server.handler.core.MessageHandler;
import net.elneto.util.AuthenticationHelper;
import net.elneto.util.thread.JobExecutionResult;
import net.elneto.util.thread.JobManager;
import net.elneto.util.thread.JobManagerCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.buffer.Buffer;

public class ListMessageHandler implements MessageHandler {

  /**
   * Command string this handler is registered under; it is also the action of every reply, so the
   * client can tell which request a reply answers.
   */
  private static final String MESSAGE = "LIST";
  private final Logger LOG = LoggerFactory.getLogger(ListMessageHandler.class);
  
  @Override
  public String getCommandString() {
    return MESSAGE;
  }

  @Override
  public void handle(final JobMessage message, final ClientConnection client) {
    // An unauthenticated client gets only the auth-required reply, and no job data is read.
    if (!client.isAuthenticated()) {
      AuthenticationHelper.sendAuthRequired(client);
      return;
    }
    
    // With a payload, its job name chooses a filter; without one, the else branch lists the
    // available job types.
    if (message.getPayload() != null) {
      JobParametersMessage parameters = JobParametersMessage.fromByteArray(message.getPayload());
      
      List<JobResponseMessage> returnList = new ArrayList<>();
      JobMessage response = null;
      Buffer buffer = null;
      
      // Matching is case-insensitive, so "Running" and "RUNNING" both reach the running case. An
      // unrecognised name such as "foo" falls to default and gets the same list of job types as a
      // missing payload.
      switch (parameters.getJobName().toLowerCase()) {
        case "queued":
          JobManager.instance()
                    .getQueuedJobs().stream()
                                    .forEach(x -> {
            // Queued entries carry only the job ID and the QUEUED status.
            returnList.add(new JobResponseMessage(x.getJobContext().getJobId(), JobExecutionResult.QUEUED.toString()));
          });
          
          break;
        case "running":
          JobManagerCache.instance()
                         .getRunningJobs().stream()
                                          .forEach(x -> {
            returnList.add(new JobResponseMessage(x.getJobContext().getJobId(), JobExecutionResult.RUNNING.toString()));
          });
          
          break;
        case "completed":
          JobManagerCache.instance()
                         .getCompletedJobs().stream()
                                            .forEach(x -> {
            returnList.add(new JobResponseMessage(x.getJobContext().getJobId(), JobExecutionResult.COMPLETED.toString()));
          });
          
          break;
        case "stopped":
          // The failed-jobs collection holds both stopped and failed jobs, so the job result is
          // checked to keep only STOPPED ones.
          JobManagerCache.instance()
                         .getFailedJobs().stream()
                                         .forEach(x -> {
            if (x.getJobContext().getJobResult() == JobExecutionResult.STOPPED) {
              // Stopped entries add the stop reason but pass null for the exception.
              returnList.add(new JobResponseMessage(x.getJobContext().getJobId(), 
                                                    JobExecutionResult.STOPPED.toString(),
                                                    x.getJobContext().getJobStopReason(),
                                                    null));
            }
          });
          
          break;
        case "failed":
          JobManagerCache.instance()
                         .getFailedJobs().stream()
                                         .forEach(x -> {
            // Same collection as the stopped case, filtered the other way; FAILED entries carry
            // both the stop reason and the job exception.
            if (x.getJobContext().getJobResult() == JobExecutionResult.FAILED) {
              returnList.add(new JobResponseMessage(x.getJobContext().getJobId(), 
                                                    JobExecutionResult.FAILED.toString(),
                                                    x.getJobContext().getJobStopReason(),
                                                    x.getJobContext().getJobException()));
            }
          });
          
          break;
        // Builds the list in a fixed order: running, queued, completed, stopped, failed. The
        // failed-jobs collection is walked twice so that all stopped entries come before all
        // failed ones.
        case "all":
          JobManagerCache.instance().getRunningJobs().stream().forEach(x -> {
            returnList.add(new JobResponseMessage(x.getJobContext().getJobId(), JobExecutionResult.RUNNING.toString()));
          });
          
          JobManager.instance().getQueuedJobs().stream().forEach(x -> {
            returnList.add(new JobResponseMessage(x.getJobContext().getJobId(), JobExecutionResult.QUEUED.toString()));
          });
          
          JobManagerCache.instance().getCompletedJobs().stream().forEach(x -> {
            returnList.add(new JobResponseMessage(x.getJobContext().getJobId(), JobExecutionResult.COMPLETED.toString()));
          });
          
          JobManagerCache.instance().getFailedJobs().stream().forEach(x -> {
            if (x.getJobContext().getJobResult() == JobExecutionResult.STOPPED) {
              returnList.add(new JobResponseMessage(x.getJobContext().getJobId(), 
                                                    JobExecutionResult.STOPPED.toString(),
                                                    x.getJobContext().getJobStopReason(),
                                                    null));
            }
          });
          
          JobManagerCache.instance().getFailedJobs().stream().forEach(x -> {
            if (x.getJobContext().getJobResult() == JobExecutionResult.FAILED) {
              returnList.add(new JobResponseMessage(x.getJobContext().getJobId(), 
                                                    JobExecutionResult.FAILED.toString(),
                                                    x.getJobContext().getJobStopReason(),
                                                    x.getJobContext().getJobException()));
            }
          });
          
          break;
        default:
          // Keys are the registered job names, and each reply entry uses that key rather than the
          // class name.
          Map<String, Class<? extends Job>> jobsList = JobRegistry.instance().getJobs();
          
          for (String key : jobsList.keySet()) {
            Class jobClass = jobsList.get(key);
            Job jobObject = null;
            
            try {
              // A throwaway instance is made for each class only to read its description, so each
              // job class needs a public no-argument constructor.
              jobObject = (Job) jobClass.newInstance(); // Easy way to pull description
            } catch (final Exception ex) {
              // A class that cannot be instantiated is logged and skipped. The reply then leaves
              // that job out instead of failing the whole LIST.
              LOG.warn("Unable to create new instance of job: {}", jobClass, ex);
              continue;
            }
            // Entries are marked AVAILABLE: they are job types that can be started, not running
            // jobs.
            returnList.add(new JobResponseMessage(key, JobExecutionResult.AVAILABLE.toString(), jobObject.getDescription()));
          }
          
          break;
      }
      
      // The list is serialized into the payload, the whole JobMessage is turned into bytes, and
      // packetize frames those bytes for the socket.
      response = new JobMessage(MESSAGE, DataSerializer.serialize(returnList));
      buffer = new Buffer(DataSerializer.packetize(response.toByteArray()));
      client.getEndpoint().write(buffer);
    } else {
      // No payload included with LIST
      List<JobResponseMessage> jobs = new ArrayList<>();
      // Same listing as the default case above, used when the LIST request has no payload.
      Map<String, Class<? extends Job>> jobsList = JobRegistry.instance().getJobs();
    
      for (String key : jobsList.keySet()) {
        Class jobClass = jobsList.get(key);
        Job jobObject = null;
        
        try {
          jobObject = (Job) jobClass.newInstance(); // Easy way to pull description
        } catch (final Exception ex) {
          LOG.warn("Unable to create new instance of job: {}", jobClass, ex);
          continue;
        }
        jobs.add(new JobResponseMessage(key, JobExecutionResult.AVAILABLE.toString(), jobObject.getDescription()));
      }
      
      JobMessage response = new JobMessage(MESSAGE, DataSerializer.serialize(jobs));
      Buffer buffer = new Buffer(DataSerializer.packetize(response.toByteArray()));
      client.getEndpoint().write(buffer);
    }
  }
            
}
