/*
 * Abstract factory whose subclasses create a new model.Log for parseLog to fill.
 */
package app.log;

public abstract class LogFactory {
    public abstract model.Log createLog();
}
