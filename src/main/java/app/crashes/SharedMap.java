/*
 * One static untyped HashMap shared by all code using the class.
 */
package app.crashes;

import java.util.HashMap;

public abstract class  SharedMap {
    
    public static final HashMap cache = new HashMap();
    
   
}
