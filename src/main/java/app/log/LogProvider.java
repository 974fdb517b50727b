/*
 * Contract for supplying a batch of logs together with their serializer.
 */
package app.log;

import java.util.ArrayList;

public interface LogProvider {
    ArrayList getBatch(int i);

    model.LogSerializer getSerializer();
}
