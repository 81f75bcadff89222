package BelneRel.graph.components;

/**
 * A part of the drawn graph that a filter can leave out of the drawing.
 */
public class FilteredGraphComponent
{
    /** true while a filter hides this component */
    public boolean filtered = false;
}
