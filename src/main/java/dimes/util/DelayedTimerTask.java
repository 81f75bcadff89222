package dimes.util;

import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.util.TimerTask;

/**
 * This is the parent class of timer tasks that have a delay and a period.
 * Both can be raised through properties; a property value lower than
 * the default is ignored.
 */
public abstract class DelayedTimerTask extends TimerTask {
  
  protected long delay = 30000;
  
  protected long period = 30000;
  
  protected String delayProperty = "delay";
  
  protected String periodProperty = "period";
  
  public DelayedTimerTask() {
  }
  
  public long getDelay() {
    long foundDelay = delay;
    try {
      // Any failure while reading or parsing the property is logged, and the field value is kept.
      foundDelay = Long.parseLong(PropertiesBean.getProperty(delayProperty));
    } catch(Exception e) {
      Loggers.getLogger().warning(e.toString());
    }
    // The property can only lengthen the delay: 10000 against the default 30000 still yields
    // 30000.
    if(foundDelay>delay) return foundDelay;
    else return delay;
  }
  
  public long getPeriod() {
    long foundPeriod = period;
    try {
      foundPeriod = Long.parseLong(PropertiesBean.getProperty(periodProperty));
    } catch(Exception e) {
      Loggers.getLogger().warning(e.toString());
    }
    // Same rule as getDelay: the larger value wins.
    if(foundPeriod>period) return foundPeriod;
    else return period;
  }

}
