/*
 * Pairs a numeric code with an arbitrary payload and defines boxed Integer keys: sixteen numbered
 * codes, named aliases that reuse them, and two further keys built separately.
 */
package app.model;

/**
 * Result code with an optional payload.
 */

public final class ResultCode {
  public long code;
  public Object payload;
  
  /**
   * Each new Integer is a distinct object, but Integer.equals compares by value, so a key boxed
   * elsewhere from 3 still matches CODE_3 in a Hashtable.
   */
  public static final Integer CODE_1 = new Integer(1);
  
  public static final Integer CODE_2 = new Integer(2);
  
  public static final Integer CODE_3 = new Integer(3);
  
  public static final Integer CODE_4 = new Integer(4);
  
  public static final Integer CODE_5 = new Integer(5);
  
  public static final Integer CODE_6 = new Integer(6);
  
  public static final Integer CODE_7 = new Integer(7);
  
  public static final Integer CODE_8 = new Integer(8);
  
  public static final Integer CODE_9 = new Integer(9);
  
  public static final Integer CODE_10 = new Integer(10);
  
  public static final Integer CODE_11 = new Integer(11);
  
  public static final Integer CODE_12 = new Integer(12);
  
  public static final Integer CODE_13 = new Integer(13);
  
  public static final Integer CODE_14 = new Integer(14);
  
  public static final Integer CODE_15 = new Integer(15);
  
  public static final Integer CODE_16 = new Integer(16);

  /**
   * Cache-key tags the screens read; each names the code its writer stores under.
   */
  public static final Integer IMS_DETAILS = CODE_10;
  /**
   * Aliases share one instance, so IMS_DETAILS == TASK_DETAILS holds and both name the same key;
   * data stored under one is read back under the other.
   */
  public static final Integer TASK_DETAILS = CODE_10;
  public static final Integer LOCATIONS = CODE_11;
  public static final Integer IMS_LOCATIONS = CODE_11;
  public static final Integer TAGS = CODE_12;
  public static final Integer IMS_LABELS = CODE_12;
  public static final Integer COMMENTS = CODE_13;
  public static final Integer IMS_COMMENTS = CODE_13;
  public static final Integer PRIORITIES = CODE_14;
  public static final Integer IMS_PRIORITIES = CODE_14;
  public static final Integer IMS_GWB = CODE_15;
  public static final Integer IMS_CONSOLE = CODE_16;
  /**
   * GROUPS and SCENARIOS reuse no CODE_ constant; their values 17 and 18 lie past CODE_16, so they
   * collide with no other name here.
   */
  public static final Integer GROUPS = new Integer(17);
  public static final Integer SCENARIOS = new Integer(18);
  public static final Integer DELIVERY_DETAILS = CODE_4;
}
