package net.elneto.data.message;

import java.io.Serializable;

import net.elneto.data.DataSerializer;

/**
 * The payload of a request: a job name (or job ID, stream ID or list filter), the job's
 * parameters and a message (stop reason or stream command).
 */
public class JobParametersMessage implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String jobName;
  private final String[] jobParameters;
  private final String jobMessage;

  public JobParametersMessage(final String jobName, final String[] jobParameters, final String jobMessage) {
    this.jobName = jobName;
    this.jobParameters = jobParameters;
    this.jobMessage = jobMessage;
  }

  public String getJobName() {
    return jobName;
  }

  public String[] getJobParameters() {
    return jobParameters;
  }

  public String getJobMessage() {
    return jobMessage;
  }

  public byte[] toByteArray() {
    return DataSerializer.serialize(this);
  }

  public static JobParametersMessage fromByteArray(final byte[] data) {
    return (JobParametersMessage) DataSerializer.deserialize(data);
  }
}
