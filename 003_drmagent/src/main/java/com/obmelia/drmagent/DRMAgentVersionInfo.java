package com.obmelia.drmagent;

/**
 * Information about the DRMAgentAPI
 */
public class DRMAgentVersionInfo
{

  private String mAPIVersion;

  private String mAPIBuildDate;

  /**
   * Constructs a new DRMAgentVersionInfo instance.
   * 
   * @param APIVersion
   *          The API Version
   * @param APIBuildDate
   *          The API build date
   */
  public DRMAgentVersionInfo(final String APIVersion, final String APIBuildDate)
  {
    mAPIVersion = APIVersion;
    mAPIBuildDate = APIBuildDate;
  }

  /**
   * Returns the DRMAgentAPI version.
   * 
   * @return The API version.
   */
  public String getAPIVersion()
  {
    return mAPIVersion;
  }

  /**
   * Returns the DRMAgentAPI build date and time.
   * 
   * @return The API built date.
   */
  public String getAPIBuildDate()
  {
    return mAPIBuildDate;
  }

  @Override
  public String toString()
  {
    // Build date is printed before the version, which is the reverse of the constructor order.
    return "DRMAgentVersionInfo{" + "mAPIBuildDate='" + mAPIBuildDate + '\'' + ", mAPIVersion='" + mAPIVersion + '\'' + '}';
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof DRMAgentVersionInfo))
    {
      return false;
    }

    DRMAgentVersionInfo that = (DRMAgentVersionInfo) o;

    // Both fields may be null; two nulls count as equal, so an instance built with null version
    // and date equals another built the same way.
    if (mAPIBuildDate != null ? !mAPIBuildDate.equals(that.mAPIBuildDate) : that.mAPIBuildDate != null)
    {
      return false;
    }
    if (mAPIVersion != null ? !mAPIVersion.equals(that.mAPIVersion) : that.mAPIVersion != null)
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    int result = mAPIVersion != null ? mAPIVersion.hashCode() : 0;
    // Standard 31-based combination of both fields; a null field contributes zero, so two all-null
    // instances hash to zero.
    result = 31 * result + (mAPIBuildDate != null ? mAPIBuildDate.hashCode() : 0);
    return result;
  }
}
