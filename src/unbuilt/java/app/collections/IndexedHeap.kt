/*
 * Keeps a binary min-heap of int priorities behind stable handles. priorities and handles are
 * parallel arrays indexed by heap position; links maps each live handle to its position and each
 * free handle to the next free one, forming a list headed by freeHead. add pops a free handle,
 * appends the priority and sifts it up through swap.
 */
package app.collections

import android.view.View
import app.math.Interpolation
import app.tree.StateHolder
import app.views.InsetsAnimation
import app.views.InsetsSnapshot

class IndexedHeap {

    var size = 0

    var freeHead = 0

    var priorities: Any? = null

    var handles: Any? = null

    //linked-list-based free handle management
    var links: Any? = null

    /**
     * Requires priorities, handles and links to already hold non-empty IntArrays, since each is
     * grown by doubling its length.
     */
    fun add(priority: Int): Int {
        val nextSize = size + 1
        val currentPriorities = priorities as IntArray
        val length = currentPriorities.size
        if (nextSize > length) {
            val newSize = length * 2
            val newPriorities = IntArray(newSize)
            val newHandles = IntArray(newSize)
            currentPriorities.copyInto(newPriorities)
            (handles as IntArray).copyInto(newHandles)
            priorities = newPriorities
            handles = newHandles
        }
        val i = size    //array index
        size = i + 1
        //grow links array if full
        val linksLength = (links as IntArray).size
        if (freeHead >= linksLength) {
            val newSize = linksLength * 2
            // New slots point to the next index, extending the free list past the old end; the
            // copy then restores the old entries.
            val newLinks = IntArray(newSize) { it + 1 }
            (links as IntArray).copyInto(newLinks)
            links = newLinks
        }
        val handle = freeHead
        val currentLinks = links as IntArray
        // The taken handle's link gives the next free handle; that link is then reused to store
        // the handle's heap position.
        freeHead = currentLinks[handle]
        //insert at end (array index i) and bubble up
        val values = priorities as IntArray
        values[i] = priority
        (handles as IntArray)[i] = handle
        currentLinks[handle] = i
        val newestPriority = values[i]
        var currentIndex = i
        // while has parent && parent's priority is greater than the newest priority
        while (currentIndex > 0) {
            // Parent index: for i = 3 or 4, ((i+1) shr 1) - 1 gives 1. Equal priorities stop the
            // climb, so the newcomer stays below earlier equal entries.
            val parent = ((currentIndex + 1) shr 1) - 1
            if (values[parent] <= newestPriority) {
                break
            }
            swap(parent, currentIndex)
            currentIndex = parent
        }
        return handle
    }

    fun asMap(): Map<*, *>? = priorities as Map<*, *>?

    fun freeSlot(): Int = freeHead

    fun listener(): Function1<Any?, Any?>? = null

    fun count(): Int = size

    fun applyImeOffset(insets: InsetsSnapshot, animations: List<InsetsAnimation>) {
        for (animation in animations) {
            if ((animation.impl.typeMask() and 8) != 0) {
                val offset = Interpolation.lerp(freeHead, animation.impl.fraction(), 0)
                (links as View).translationY = offset
                break
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun dispatchState() {
        val state = (links as StateHolder).state
        (handles as Function1<Any?, Any?>).invoke(state)
    }

    fun swap(a: Int, b: Int) {
        val priorities = priorities as IntArray
        val handles = handles as IntArray
        val links = links as IntArray
        val tmpP = priorities[a]
        priorities[a] = priorities[b]
        priorities[b] = tmpP
        val tmpH = handles[a]
        handles[a] = handles[b]
        handles[b] = tmpH
        // Each moved handle's link is rewritten to its new position, keeping links[handles[k]]
        // equal to k.
        links[handles[a]] = a
        links[handles[b]] = b
    }
}
