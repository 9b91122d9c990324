/*
 * Hosts a navigation graph chosen at creation: create stores the graph resource id in the fragment
 * arguments, and onCreate inflates that graph and sets it on the controller.
 */
package ee.qualeno.raadioteater.util

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment

class NavigationFragment : NavHostFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when no arguments were set, so build this fragment through
        // create.
        navController.setGraph(navController.navInflater.inflate(requireArguments().getInt(ARGUMENT_GRAPH_ID)))
    }

    companion object {
        private const val ARGUMENT_GRAPH_ID = "graphId"

        fun create(graphId: Int): NavigationFragment {
            val fragment = NavigationFragment()
            val arguments = Bundle()
            arguments.putInt(ARGUMENT_GRAPH_ID, graphId)
            fragment.arguments = arguments
            return fragment
        }
    }
}
