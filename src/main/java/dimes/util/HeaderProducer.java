package dimes.util;

import dimes.util.properties.PropertiesBean;

/**
 * Interface for elements that produce the agent header and trailer.
 */
public interface HeaderProducer {
  /**
   * May throw NoSuchPropertyException, which callers must handle.
   */
  public String getAgentHeader(boolean include_registration_file) throws PropertiesBean.NoSuchPropertyException;
  public String getAgentTrailer();
}
