package com.obmelia.drmagent;

/**
 * The exception that is thrown when errors occur in the DRMAgent.
 * 
 */
public class DRMAgentException
    extends RuntimeException
{

  private DRMError mDRMError;

  /**
   * Creates an exception.
   * 
   * @param message
   *          The exception message, if any
   * @param drmError The DRMError that causes this exception.
   */
  public DRMAgentException(final String message, final DRMError drmError)
  {
    super(message);
    // The error may be null; equals and hashCode both allow for that.
    setDRMError(drmError);
  }

  /**
   * Creates an exception.
   *
   * @param message The message for this exception
   * @param drmError The error
   * @param cause The cause for this exception
   */
  public DRMAgentException(final String message, final DRMError drmError, final Throwable cause)
  {
    super(message, cause);
    setDRMError(drmError);
  }

    public DRMError getDRMError()
    {
        return mDRMError;
    }

    private void setDRMError(final DRMError drmError)
    {
        mDRMError = drmError;
    }
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof DRMAgentException))
    {
      return false;
    }

    DRMAgentException that = (DRMAgentException) o;

    // Equality compares only the error by reference, so two exceptions with different messages or
    // causes but the same DRMError are equal.
    if (mDRMError != that.mDRMError)
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    // Matches equals, which looks only at the error; a null error hashes to zero and equals any
    // other exception with a null error.
    return mDRMError != null ? mDRMError.hashCode() : 0;
  }

  @Override
  public String toString()
  {
    return "DRMAgentException{" + "mDRMError=" + mDRMError + "} " + super.toString();
  }
}
