/*
 * Shows a three-page introduction in a ViewPager2 whose background fades to a different color on
 * each page. The floating button moves forward one page; on the last page it goes back out of the
 * activity and logs a finish event to Firebase Analytics. A checkbox writes the inverse of its
 * state to the SHOW_START_TUTORIAL preference as soon as it changes. The adapter, the page
 * callback and the button all expect exactly three pages, indexed 0 to 2.
 */
package com.zenletia.matrix

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics

class TutorialActivity : AppCompatActivity() {

    private var checkBoxShowTutorial: CheckBox? = null
    private lateinit var sharedPref: SharedPreferences
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null
    private lateinit var mViewPager: ViewPager2

    // Color fragment
    var colorFirstFragment = Color.parseColor("#2ecc71")
    var colorSecondFragment = Color.parseColor("#9b59b6")
    var colorThirdFragment = Color.parseColor("#3498db")
    /**
     * Holds the color the background last faded to, so that each fade starts from the current
     * color. It starts as the first page's color, which matches the background that onCreate sets.
     */
    var colorOldFragment = colorFirstFragment
    var timeChangeTransitionFragment = 500

    /**
     * Asks for a window without a title. Window features must be requested before content is set,
     * which is why onCreate calls this ahead of setContentView.
     */
    private fun setFullScreen() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen()

        setContentView(R.layout.activity_tutorial)

        /*Analytics*/
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Set up the ViewPager with the sections adapter.
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager, lifecycle)
        mViewPager = findViewById(R.id.container)
        mViewPager.adapter = mSectionsPagerAdapter
        mViewPager.setBackgroundColor(colorFirstFragment)

        checkBoxShowTutorial = findViewById(R.id.checkBoxShowTutorial)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing flag reads as false, so the box starts checked on first run. Checking it
        // stores false and unchecking it stores true.
        val checked = !sharedPref.getBoolean(SettingsFragment.SHOW_START_TUTORIAL, false)
        checkBoxShowTutorial!!.isChecked = checked

        checkBoxShowTutorial!!.setOnCheckedChangeListener { _, show ->
            with(sharedPref.edit()) {
                putBoolean(SettingsFragment.SHOW_START_TUTORIAL, !show)
                apply()
            }
        }

        // Pressed to end tutorial
        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener {
            // Index 2 is the last page: a press there goes back and logs the finish event, while
            // on pages 0 and 1 the press only moves forward.
            if (mViewPager.currentItem >= 2) {
                onBackPressedDispatcher.onBackPressed()

                /*Analytics, on complete tutorial*/
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, ITEM_ID)
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, CONTENT_TYPE)
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE)
                mFirebaseAnalytics!!.logEvent("FINISH_TUTORIAL_ACTIVITY", bundle)
            }

            mViewPager.currentItem = mViewPager.currentItem + 1
        }

        // Change background color for each fragment
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Each case animates the pager's backgroundColor property by blending ARGB values from
            // the previous color to the new page's color. For example, moving from page 0 to page
            // 1 fades the first color into the second over 500 ms. The button shows a forward
            // arrow on the first two pages and a play icon on the last.
            override fun onPageSelected(position: Int) {
                var colorAnimation: ObjectAnimator? = null
                when (position) {
                    0 -> {
                        colorAnimation = ObjectAnimator.ofObject(
                            mViewPager, "backgroundColor", ArgbEvaluator(),
                            colorOldFragment, colorFirstFragment)
                        colorOldFragment = colorFirstFragment
                        fab.setImageResource(R.drawable.ic_arrow_forward)
                    }
                    1 -> {
                        colorAnimation = ObjectAnimator.ofObject(
                            mViewPager, "backgroundColor", ArgbEvaluator(),
                            colorOldFragment, colorSecondFragment)
                        colorOldFragment = colorSecondFragment
                        fab.setImageResource(R.drawable.ic_arrow_forward)
                    }
                    2 -> {
                        colorAnimation = ObjectAnimator.ofObject(
                            mViewPager, "backgroundColor", ArgbEvaluator(),
                            colorOldFragment, colorThirdFragment)
                        colorOldFragment = colorThirdFragment
                        fab.setImageResource(R.drawable.ic_play_arrow)
                    }
                }
                colorAnimation!!.duration = timeChangeTransitionFragment.toLong()
                colorAnimation.start()
            }
        })
    }

    /**
     * A [FragmentStateAdapter] that returns a fragment layout specific
     * for each of the three primary sections of the screen.
     */
    private inner class SectionsPagerAdapter(fm: FragmentManager?, lifecycle: Lifecycle) :
            FragmentStateAdapter(fm!!, lifecycle) {

        /**
         * Each position gets an IntroFragment that holds its layout id; only positions 0 to 2 are
         * served, matching getItemCount.
         */
        override fun createFragment(position: Int): Fragment {
            var fragment: Fragment? = null
            when (position) {
                0 -> fragment = IntroFragment.newInstance(R.layout.fragment_intro_first)
                1 -> fragment = IntroFragment.newInstance(R.layout.fragment_intro_second)
                2 -> fragment = IntroFragment.newInstance(R.layout.fragment_intro_third)
            }
            return fragment!!
        }

        override fun getItemCount(): Int {
            return 3
        }
    }

    /**
     * A single intro page whose only state is the layout id in its arguments. Instances must come
     * from newInstance, or requireArguments throws.
     */
    class IntroFragment : Fragment() {

        // Kept in the arguments, so a page restored after a rotation inflates its layout again.
        private val layoutResource get() = requireArguments().getInt(LAYOUT_RESOURCE)

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // attachToRoot is false because the pager adds the returned view itself.
            return inflater.inflate(layoutResource, container, false)
        }

        companion object {
            private const val LAYOUT_RESOURCE = "layoutResource"

            fun newInstance(layoutResource: Int): IntroFragment {
                return IntroFragment().apply { arguments = Bundle().apply { putInt(LAYOUT_RESOURCE, layoutResource) } }
            }
        }
    }

    /**
     * Values for the finish event; CONTENT_TYPE is used as both the item name and the content
     * type.
     */
    companion object {
        private var CONTENT_TYPE = "FINISH TUTORIAL ACTIVITY"
        private var ITEM_ID = "101"
    }
}
