/*
 * Holds an edge's endpoint indexes and length, plus grouping-mode constants.
 */
package BelneRel.graph.components;

public class Edge extends FilteredGraphComponent
{
    public int from, to;
    public double len;
    public static final int RELAX_GROUP_BY_ISP = 1;
    public static final int RELAX_GORUP_BY_COUNTRY = 2;
    public static final int RELAX_GROUP_BY_NONE = 0;

    /**
     * Direction matters and len is ignored: edge 1→2 differs from 2→1.
     */
    public boolean equals(Edge e)
    {
        if ((from == e.from) && (to == e.to))
            return true;
        else
            return false;
    }
}
