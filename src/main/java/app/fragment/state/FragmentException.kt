/*
 * Base for unchecked exceptions tied to a Fragment, which Java callers read as a public field.
 */
package app.fragment.state

import androidx.fragment.app.Fragment

public abstract class FragmentException(
    @JvmField val fragment: Fragment,
    message: String?
) : RuntimeException(message)
