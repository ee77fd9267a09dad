package ui.layout.measure

import androidx.compose.ui.node.LookaheadDelegate

object LookaheadUtils {
    /**
     * Climbs the parent chain of [lookaheadDelegate]'s layout node and returns the
     * lookahead delegate of the node where the climb stops.
     */
    fun findRootLookaheadDelegate(lookaheadDelegate: LookaheadDelegate): LookaheadDelegate {
        // Climbs until a node whose parent has no Y() is reached. It steps to the parent when L0()
        // holds, and otherwise jumps to that Y() node.
        var root = lookaheadDelegate.f1()
        while (true) {
            if (root.l0()?.Y() == null) {
                break
            }
            if (root.l0()?.Y()!!.L0()) {
                root = root.l0()!!
            } else {
                root = root.l0()!!.Y()!!
            }
        }
        // The !! fails if the final node yields no h2().
        return root.j0().h2()!!
    }
}
