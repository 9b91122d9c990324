package ee.qualeno.raadioteater.util

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment

class NavigationFragment : NavHostFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs super.onCreate first so navController exists; requireArguments throws unless
        // arguments were set, as create() does under ARGUMENT_GRAPH_ID.
        navController.setGraph(navController.navInflater.inflate(requireArguments().getInt(ARGUMENT_GRAPH_ID)))
    }

    companion object {
        private const val ARGUMENT_GRAPH_ID = "graphId"

        fun create(graphId: Int): NavigationFragment {
            val nf = NavigationFragment()
            val args = Bundle()
            args.putInt(ARGUMENT_GRAPH_ID, graphId)
            nf.arguments = args
            return nf
        }
    }
}
