package app.cell;

/**
 * Marks the view a ScenarioCell reports its details taps to; the scenario list view is the one
 * that implements it.
 */
public interface ScenarioListListener {
}
