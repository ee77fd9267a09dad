/*
 * Answers layout-coordinate queries for a node through its LookaheadDelegate. Size comes from the
 * delegate. Positions between two LookaheadCoordinates come from delegate offsets, found either
 * through a shared ancestor or through each tree's lookahead root, and any other source is reached
 * through this node's lookahead root. Window, root and screen conversions go to the delegate's
 * coordinator, with the point combined with calculateRootOffset.
 */
package ui.layout.measure

import androidx.compose.ui.node.LookaheadDelegate
import androidx.compose.ui.node.NodeCoordinator
import k3.p_2
import k3.q_2
import k3.u_2
import failures.a_2
import ui.layout.measure.LookaheadUtils.findRootLookaheadDelegate
import z1.g_2
import z1.h_2
import z1.i_2

/**
 * Coordinates implementation backed by a [LookaheadDelegate].
 */
class LookaheadCoordinates(
    private val lookaheadDelegate: LookaheadDelegate
) : LayoutCoordinates {
    /**
     * Passes a message to a_2.b when detached, then walks the coordinator chain, and any null link
     * makes the result null.
     */
    override val parentLayoutCoordinates: LayoutCoordinates?
        get() {
            if (!isAttached) {
                a_2.b(
                    "LayoutCoordinate operations are only valid when isAttached is " +
                        "true"
                )
            }
            return coordinator.f1().j0().n2()?.h2()?.c1()
        }

    override val isAttached: Boolean
        get() = coordinator.isAttached

    val coordinator: NodeCoordinator
        get() = lookaheadDelegate.I1()

    override fun localPositionOf(
        sourceCoordinates: LayoutCoordinates,
        relativeToSource: Long
    ): Long {
        // Always includes the motion frame of reference, so the offset lookups below receive false
        // for their flag.
        return localPositionOfWithMotion(sourceCoordinates, relativeToSource, true)
    }

    override fun localPositionOfWithMotion(
        sourceCoordinates: LayoutCoordinates,
        relativeToSource: Long,
        includeMotionFrameOfReference: Boolean
    ): Long {
        if (sourceCoordinates is LookaheadCoordinates) {
            val sourceDelegate = sourceCoordinates.lookaheadDelegate
            val sourceCoordinator = sourceDelegate.I1()
            sourceCoordinator.A2()
            val commonAncestor = coordinator
                .Y1(sourceCoordinator)
                .h2()
            // With a shared ancestor, both delegates are measured against it. The source offset is
            // combined with the incoming point and then with this delegate's offset, and the
            // integer result becomes a float offset.
            return if (commonAncestor != null) {
                val sourceOffset = sourceDelegate.O1(
                    commonAncestor,
                    !includeMotionFrameOfReference
                )
                val offset = lookaheadDelegate.O1(
                    commonAncestor,
                    !includeMotionFrameOfReference
                )
                val position = p_2.k(p_2.l(sourceOffset, q_2.d(relativeToSource)), offset)
                h_2.a(p_2.h(position).toFloat(), p_2.i(position).toFloat())
            } else {
                // Without a shared ancestor, each side's position is expressed against its own
                // lookahead root, including that root's q1() value. The last step is handed to the
                // two roots' coordinators, whose n2() must not be null here.
                val lookaheadRootDelegate = findRootLookaheadDelegate(sourceDelegate)
                val relativeToRoot = p_2.l(
                    p_2.l(
                        sourceDelegate.O1(
                            lookaheadRootDelegate,
                            !includeMotionFrameOfReference
                        ),
                        lookaheadRootDelegate.q1()
                    ),
                    q_2.d(relativeToSource)
                )

                val ourRoot = findRootLookaheadDelegate(lookaheadDelegate)
                val localPosition = p_2.k(
                    relativeToRoot,
                    p_2.l(
                        lookaheadDelegate.O1(
                            ourRoot,
                            !includeMotionFrameOfReference
                        ),
                        ourRoot.q1()
                    )
                )
                val localOffset = h_2.a(
                    p_2.h(localPosition).toFloat(),
                    p_2.i(localPosition).toFloat()
                )
                val ourRootCoordinator = ourRoot.I1().n2()!!
                val sourceRootCoordinator = lookaheadRootDelegate.I1().n2()!!
                ourRootCoordinator.localPositionOfWithMotion(
                    sourceRootCoordinator,
                    localOffset,
                    includeMotionFrameOfReference
                )
            }
        } else {
            // A non-lookahead source takes two steps. First, a recursive call maps the point from
            // the root's J1() coordinates. Then the result is combined with the source's position
            // as seen from the root's coordinator.
            val ourRoot = findRootLookaheadDelegate(lookaheadDelegate)
            val positionInRoot = localPositionOfWithMotion(
                ourRoot.J1(),
                relativeToSource,
                includeMotionFrameOfReference
            )
            return g_2.r(
                positionInRoot,
                ourRoot.I1().c1().localPositionOfWithMotion(
                    sourceCoordinates,
                    g_2.b.c(),
                    includeMotionFrameOfReference
                )
            )
        }
    }

    /**
     * The point is combined with the root offset before the coordinator converts it. windowToLocal
     * and screenToLocal apply the offset after conversion, so keep these orders opposite.
     */
    override fun localToWindow(relativeToLocal: Long): Long {
        val root = calculateRootOffset()
        return coordinator.localToWindow(g_2.r(relativeToLocal, root))
    }

    override fun localToRoot(relativeToLocal: Long): Long {
        val rootOffset = calculateRootOffset()
        return coordinator.localToRoot(g_2.r(relativeToLocal, rootOffset))
    }

    /**
     * Goes straight to the coordinator; no root offset is applied to transforms.
     */
    override fun transformToWindow(matrix: FloatArray) {
        coordinator.transformToWindow(matrix)
    }

    override fun transformFrom(sourceCoordinates: LayoutCoordinates, matrix: FloatArray) {
        coordinator.transformFrom(sourceCoordinates, matrix)
    }

    override fun windowToLocal(relativeToWindow: Long): Long {
        val windowRelative = coordinator.windowToLocal(relativeToWindow)
        val rootOffset = calculateRootOffset()
        return g_2.r(windowRelative, rootOffset)
    }

    override fun screenToLocal(relativeToScreen: Long): Long {
        val windowRelative = coordinator.screenToLocal(relativeToScreen)
        val rootOffset = calculateRootOffset()
        return g_2.r(windowRelative, rootOffset)
    }

    /**
     * Compares two readings of the lookahead root, both taken at g_2.b.c(). One is this object's
     * position of the root coordinates, and the other is the coordinator's position of the root
     * delegate's coordinator.
     */
    private fun calculateRootOffset(): Long {
        val rootDelegate = findRootLookaheadDelegate(lookaheadDelegate)
        val rootCoordinates = rootDelegate.c1()
        val zero = g_2.b.c()

        return g_2.q(
            localPositionOf(rootCoordinates, zero),
            coordinator.localPositionOf(rootDelegate.I1(), zero)
        )
    }

    /**
     * Bounds come from the coordinator alone, without the root offset that the point conversions
     * use.
     */
    override fun boundsIn(sourceCoordinates: LayoutCoordinates, clipBounds: Boolean): i_2 {
        return coordinator.boundsIn(sourceCoordinates, clipBounds)
    }

    /**
     * Built from the delegate's own L0() and E0() values, not the coordinator's size.
     */
    override val size: Long
        get() {
            val lookaheadDelegate = lookaheadDelegate
            return u_2.a(
                lookaheadDelegate.L0(),
                lookaheadDelegate.E0()
            )
        }
}
