/*
 * Hosts a single fragment whose class and arguments come from the intent built by createIntent. On
 * first creation it instantiates that fragment by reflection and adds it to the content container.
 * A flags extra decides whether the activity also connects the audio manager in onStart and
 * disconnects it in onStop.
 */
package ee.qualeno.raadioteater

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import ee.qualeno.raadioteater.databinding.ActivitySideBinding
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import java.io.Serializable

class SideActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySideBinding
    /**
     * Bit set read from the intent; only FLAG_AUDIO is tested.
     */
    private var flags = 0

    // INTERNAL

    private val mainContent: FragmentContainerView
        get() = findViewById(R.id.fragment_content_main)

    // Functions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Prepare and set content view
        binding = ActivitySideBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // Get flags
        flags = intent.getIntExtra(EXTRA_FLAGS, FLAG_NONE)

        // Set initial fragment
        if (savedInstanceState == null) {
            // Runs only on first creation; after recreation the fragment manager restores the
            // fragment itself.
            val clazz = intent.getSerializableExtra(EXTRA_CLASS) as Class<Fragment>
            // Requires the fragment class to have a no-argument constructor.
            val fragment = clazz.getDeclaredConstructor().newInstance()
            // createIntent always stores a Bundle, which is empty when no arguments were given.
            fragment.arguments = intent.getBundleExtra(EXTRA_ARGUMENTS)
            supportFragmentManager.beginTransaction().add(mainContent.id, fragment).commit()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onStart() {
        super.onStart()

        // Connect to the audio manager if necessary
        if (flags and FLAG_AUDIO != 0) {
            Application.shared.audioManager.connect()
        }
    }

    override fun onStop() {

        // Disconnect from the audio manager if necessary
        if (flags and FLAG_AUDIO != 0) {
            Application.shared.audioManager.disconnect()
        }

        // Call the super method
        super.onStop()
    }

    // STATIC

    companion object {

        private const val EXTRA_ARGUMENTS = "arguments"
        private const val EXTRA_CLASS = "class"
        private const val EXTRA_FLAGS = "flags"
        const val FLAG_NONE = 0x0
        const val FLAG_AUDIO = 0x1

        // Functions

        fun createIntent(context: Context, fragment: Fragment): Intent {
            // Reuses the given fragment's class and arguments with FLAG_NONE, so the new activity
            // does not connect audio.
            return createIntent(context, fragment.javaClass, fragment.arguments)
        }

        fun <T> createIntent(context: Context, clazz: Class<T>, arguments: Bundle?, flags: Int = FLAG_NONE): Intent {
            val intent = Intent(context, SideActivity::class.java)
            // Class implements Serializable, so the class itself travels in the extra.
            intent.putExtra(EXTRA_CLASS, clazz as Serializable)
            intent.putExtra(EXTRA_ARGUMENTS, arguments ?: Bundle())
            intent.putExtra(EXTRA_FLAGS, flags)
            return intent
        }
    }
}
