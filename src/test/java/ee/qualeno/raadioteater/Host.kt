package ee.qualeno.raadioteater

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import apistub.ApiServer
import ee.qualeno.raadioteater.service.AudioService
import ee.qualeno.raadioteater.util.NavigationFragment
import java.nio.file.Paths
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController

/**
 * Plays Android's part for runs and tests: the API stand-in the app is pointed at, the services the
 * system would bind, and a main looper that advances while network answers arrive.
 */
object Host {
    val api: ApiServer by lazy {
        ApiServer(Paths.get(System.getProperty("api.data", "stubs/api/catalogue.json"))).start(0)
    }

    /** Call before the Application is created (a @BeforeClass): points the app at the stand-in. */
    fun prepare() {
        System.setProperty("API_HOST", api.url())
        System.setProperty("GRIFFIN_HOST", api.url())
        // On Android, Retrofit answers on the main thread: it tells Android from the VM name
        Class.forName("okhttp3.internal.platform.Platform", true, Host::class.java.classLoader)
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try { Class.forName("retrofit2.Platform", true, Host::class.java.classLoader) } finally { System.setProperty("java.vm.name", vm) }
    }

    private val services = mutableListOf<ServiceController<AudioService>>()

    /** Each test gets its own event bus and media session, as each run of the app does. */
    fun reset() {
        services.forEach { it.destroy() }
        services.clear()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    val app: Application get() = RuntimeEnvironment.getApplication() as Application

    /** Creates AudioService and lets bindService reach it, as the system does. */
    fun startAudioService(): ServiceController<AudioService> {
        val controller = Robolectric.buildService(AudioService::class.java).create().also { services += it }
        val binder = controller.get().onBind(Intent(app, AudioService::class.java))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioService::class.java), binder)
        return controller
    }

    fun launch(): ActivityController<MainActivity> {
        startAudioService()
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Advances the main looper (and its clock) until [done] holds, while answers arrive on other threads. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(5)
        }
    }

    fun idle(ms: Long = 300) { idleUntil(ms) { false } }

    /** The fragment currently shown by a tab's (or the login screen's) navigation host. */
    fun shown(manager: FragmentManager): Fragment? = manager.fragments
        .firstOrNull { it is NavigationFragment && it.isResumed }?.childFragmentManager?.primaryNavigationFragment

    fun dialog(manager: FragmentManager): DialogFragment? = manager.fragments.filterIsInstance<DialogFragment>().firstOrNull()
}
