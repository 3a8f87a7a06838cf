// Stand-in for kotlin.jvm.internal.Ref.IntRef (the score accumulator) whose name was hidden.
package unnamed;

public final class MatchScore {
    public int score;
}
