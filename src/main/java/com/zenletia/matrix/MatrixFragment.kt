/*
 * Hosts a calculator screen where the user enters a scalar and two matrices, picks an operation
 * from one of five spinners, and sees the result rendered in a math view. Each spinner is wired in
 * onCreateView to an OperationListeners instance. That listener records the chosen operation and
 * matrix roles in shared fields, then starts an AsyncMatrixOperation. The rewarded "show steps"
 * button and the AI solve button both reuse those recorded fields. AI solve streams text from a
 * cloud function into the same view. The last shown text is kept in oldMatrixText, which gates PDF
 * export. TEMPORAL_PRO is raised by a reward and cleared after the next successful computation.
 */
package com.zenletia.matrix

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ArrayRes
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import com.zenletia.matrix.databinding.FragmentMatrixBinding
import com.zenletia.matrix.instrumentation.PdfUtils
import com.zenletia.matrix.instrumentation.PreferenceHelper
import com.zenletia.matrix.instrumentation.createGetProDialog
import com.zenletia.matrix.instrumentation.createTapTargetForInputMatrix
import com.zenletia.matrix.instrumentation.makePdfIntent
import com.zenletia.matrix.instrumentation.showError
import com.zenletia.matrix.matrix.AsyncMatrixOperation
import com.zenletia.matrix.matrix.MatrixView
import com.zenletia.matrix.matrix.util.MatrixOperations.Companion.GROUP_ADD_SUB
import com.zenletia.matrix.matrix.util.MatrixOperations.Companion.GROUP_EQUATION
import com.zenletia.matrix.matrix.util.MatrixOperations.Companion.GROUP_PRODUCT
import com.zenletia.matrix.matrix.util.MatrixOperations.Companion.GROUP_SINGLE
import com.zenletia.matrix.matrix.util.MatrixOperations.Companion.TEMPORAL_PRO
import com.zenletia.matrix.matrix.util.MatrixOperations.Companion.getOperationNameByCode
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.functions.StreamResponse
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.reactive.asFlow

import timber.log.Timber

/**
 * Also serves as its own MenuProvider, registered in onViewCreated, so the options menu lives and
 * dies with the fragment's view.
 */
class MatrixFragment : Fragment(), MenuProvider {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tying the provider to viewLifecycleOwner with RESUMED removes the menu when the view is
        // destroyed and shows it only while the fragment is resumed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // Runs after onCreateView, so bind and the matrix views already exist when these dialogs
        // and checks run.
        attemptToShowNewFeature()
        checkInstallation()
    }

    /**
     * Each ad is null until loaded and after a failed load; both are reloaded after each
     * dismissal, so every ad object is shown at most once.
     */
    private var mRewardedVideoAd: RewardedAd? = null
    private var mRewardedVideoAiSolveAd: RewardedAd? = null

    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    private var matrixViewA: MatrixView? = null
    private var matrixViewB: MatrixView? = null
    private var matrixViewBeta: MatrixView? = null

    /**
     * The single streaming AI request; addMessage cancels the previous one before starting
     * another, so two streams never write into the view together.
     */
    private var jobAiSolve: Job? = null

    private lateinit var bind: FragmentMatrixBinding

    /**
     * Operation code 0 and an empty label stand for "nothing selected yet";
     * attemptToShowButtonAiSolve keeps the AI button hidden while the label is empty.
     */
    private var lastOperationSelected = 0
    private var lastOperationLabelSelected = ""

    /**
     * Set together on every spinner selection and read by runWithAi with !!, so AI solving relies
     * on a selection having happened first.
     */
    private var lastMatrixViewMain: MatrixView? = null
    private var lastMatrixViewSecond: MatrixView? = null
    private var lastMatrixViewBeta: MatrixView? = null

    /**
     * The computation currently running; a new selection cancels it before replacing it.
     */
    var asyncMatrixOperation: AsyncMatrixOperation? = null

    /**
     * Last text shown in cMathView, from either a computation or an AI stream. Export only
     * proceeds when it is non-null, and onFailed restores it so an error does not wipe the
     * previous result.
     */
    var oldMatrixText: String? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching to container; the fragment framework attaches the returned
        // root.
        bind = FragmentMatrixBinding.inflate(inflater, container, false)
        bind.lifecycleOwner = this
        bind.executePendingBindings()

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        // Added to the container in this order, so the scalar view comes before A and B.
        matrixViewBeta = MatrixView(requireContext(), MatrixView.TYPE_CONST, "ß")
        matrixViewA = MatrixView(requireContext(), MatrixView.TYPE_MATRIX, "A")
        matrixViewB = MatrixView(requireContext(), MatrixView.TYPE_MATRIX, "B")

        bind.linearContainer.addView(matrixViewBeta)
        bind.linearContainer.addView(matrixViewA)
        bind.linearContainer.addView(matrixViewB)

        setAdapter(bind.spinnerOperationsA, R.array.list_operations_A)
        setAdapter(bind.spinnerOperationsB, R.array.list_operations_B)
        setAdapter(bind.spinnerOperationsEq, R.array.list_operations_equation)
        setAdapter(bind.spinnerOperationsAddSub, R.array.list_operations_add_sub)
        setAdapter(bind.spinnerOperationsProd, R.array.list_operations_prod)

        // Spinner A passes A as the main matrix and B as the second. Spinner B swaps them, so
        // single-matrix operations chosen there act on B. The other three groups always pass A
        // first.
        bind.spinnerOperationsA.setOnOperationSelect(OperationListeners(matrixViewA!!, matrixViewB!!, matrixViewBeta!!), GROUP_SINGLE)
        bind.spinnerOperationsB.setOnOperationSelect(OperationListeners(matrixViewB!!, matrixViewA!!, matrixViewBeta!!), GROUP_SINGLE)
        bind.spinnerOperationsEq.setOnOperationSelect(OperationListeners(matrixViewA!!, matrixViewB!!, matrixViewBeta!!), GROUP_EQUATION)
        bind.spinnerOperationsAddSub.setOnOperationSelect(OperationListeners(matrixViewA!!, matrixViewB!!, matrixViewBeta!!), GROUP_ADD_SUB)
        bind.spinnerOperationsProd.setOnOperationSelect(OperationListeners(matrixViewA!!, matrixViewB!!, matrixViewBeta!!), GROUP_PRODUCT)

        // The tour runs on first open; only finishing it records the preference, so cancelling it
        // leaves the flag unset.
        if (PreferenceHelper.isFirstOpenHelpWindow(requireContext())) {
            openHelp()
        }

        // Both ads start loading with the view. The AI button is hidden until its ad loads and an
        // operation has been chosen.
        loadRewardedVideoAd()
        loadRewardedAiSolveVideoAd()
        bind.vShowStepsByAds.setOnClickListener {
            // When the ad is not loaded, the click does nothing. Earning the reward sets
            // TEMPORAL_PRO and replays the last code and label through spinner A's listener, so
            // the computation reruns in pro mode. Its onFinish then clears the flag again.
            if (mRewardedVideoAd != null) mRewardedVideoAd!!.show(requireActivity()) { rewardItem: RewardItem ->
                Timber.tag(TAG).d("mRewardedVideoAd.show() rewardItem=$rewardItem, type=${rewardItem.type}, amount=${rewardItem.amount}")
                TEMPORAL_PRO = true

                val onOperationSelect = bind.spinnerOperationsA.onOperationSelect
                onOperationSelect?.onOperationSelect(lastOperationSelected, lastOperationLabelSelected)
            }
        }
        bind.vGetPro.setOnClickListener { requireContext().createGetProDialog().show() }
        bind.vSolveAi.setOnClickListener { aiSolve() }

        return bind.root
    }

    /**
     * Assigned in the initializer because the Activity Result API requires registration before the
     * fragment is created.
     */
    private val createPdfResultLauncher: ActivityResultLauncher<Intent>

    init {
        createPdfResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            Timber.tag(TAG).d("onActivityResult()")
            // A cancelled document picker skips PDF generation.
            if (result.resultCode == Activity.RESULT_OK) {
                val data: Intent? = result.data
                // The URI the user picked in the document creator; writePDF renders cMathView's
                // content into it.
                val pdf: Uri? = data!!.data

                // The non-cancelable dialog blocks input until one of the listener callbacks
                // dismisses it.
                val dialog = ProgressDialog(context)
                dialog.setMessage(getString(R.string.generating_pdf_))
                dialog.setCancelable(false)
                dialog.show()
                PdfUtils.writePDF(requireContext(), bind.cMathView, pdf, object : PdfUtils.PdfListener {
                    override fun onSuccess(fileName: String?, file: Uri?) {
                        // Results are posted through runOnUiThread before touching views or
                        // dialogs; the work is skipped when the fragment is no longer attached.
                        if (activity != null) activity!!.runOnUiThread {
                            PdfUtils.openPdf(requireContext(), file)
                            dialog.dismiss()
                            Toast.makeText(context, getString(R.string.saved_in_internal_storage), Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(e: Exception?) {
                        if (activity != null) activity!!.runOnUiThread {
                            dialog.dismiss()
                            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        }
    }

    /**
     * Stores the loaded ad in mRewardedVideoAd. The dismissal callback loads a fresh one, since a
     * shown ad is not reused. On failure the field becomes null, and showButtonSeeAds then hides
     * the steps button on its next call.
     */
    internal fun loadRewardedVideoAd() {
        Timber.tag(TAG).d("loadRewardedVideoAd()")
        val adRequestBuilder = AdRequest.Builder().build()
        val adUnitId = "YOUR_REWARDED_AD_UNIT_ID"
        RewardedAd.load(requireActivity(), adUnitId, adRequestBuilder, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                super.onAdLoaded(rewardedAd)
                Timber.tag(TAG).d("loadRewardedVideoAd.onAdLoaded()")
                mRewardedVideoAd = rewardedAd
                mRewardedVideoAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        Timber.tag(TAG).d("onAdDismissedFullScreenContent")
                        loadRewardedVideoAd() // Reload ad to show again
                    }
                })
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                Timber.tag(TAG).d("loadRewardedVideoAd.onAdFailedToLoad()")
                Timber.tag(TAG).e(loadAdError.message)
                mRewardedVideoAd = null
            }
        })
    }

    /**
     * Hides the AI button first, so it stays hidden while an ad loads, including each reload after
     * a dismissal. On load, attemptToShowButtonAiSolve decides visibility; a failed load keeps it
     * hidden.
     */
    internal fun loadRewardedAiSolveVideoAd() {
        Timber.tag(TAG).d("loadRewardedVideoAd()")
        val adRequestBuilder = AdRequest.Builder().build()
        bind.vSolveAi.visibility = View.GONE
        val adUnitId = "YOUR_AI_SOLVE_REWARDED_AD_UNIT_ID"
        RewardedAd.load(requireActivity(), adUnitId, adRequestBuilder, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                super.onAdLoaded(rewardedAd)
                Timber.tag(TAG).d("loadRewardedAiSolveVideoAd.onAdLoaded()")

                mRewardedVideoAiSolveAd = rewardedAd
                attemptToShowButtonAiSolve()
                mRewardedVideoAiSolveAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        Timber.tag(TAG).d("onAdDismissedFullScreenContent")
                        loadRewardedAiSolveVideoAd() // Reload ad to show again
                    }
                })
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                Timber.tag(TAG).d("loadRewardedAiSolveVideoAd.onAdFailedToLoad()")
                Timber.tag(TAG).e(loadAdError.message)
                mRewardedVideoAiSolveAd = null
                bind.vSolveAi.visibility = View.GONE
            }
        })
    }

    private fun attemptToShowButtonAiSolve() {
        // Both conditions are required. For example, a loaded ad with label "" still gives GONE,
        // and a label such as "Inverse" with no ad also gives GONE.
        bind.vSolveAi.visibility = if (lastOperationLabelSelected != "" && mRewardedVideoAiSolveAd != null) View.VISIBLE else View.GONE
    }

    private fun openHelp() {
        // Highlights the scalar view, then A, then B, each with sample input. The matrix samples
        // show rows on separate lines with values separated by spaces, mixing decimals and
        // fractions.
        val sequence = TapTargetSequence(requireActivity())
        sequence.targets(
            matrixViewBeta?.createTapTargetForInputMatrix(R.string.beta_is_a_scalar, getString(R.string.example) + "\n 1, 1/2, -3/5, 0.5, -9.8"),
            matrixViewA?.createTapTargetForInputMatrix(R.string.this_is_a_matrix, getString(R.string.example) + "\n   1   2.5  1/3\n-5.8  -9/5    4\n  -1    .6    8"),
            matrixViewB?.createTapTargetForInputMatrix(R.string.this_is_a_matrix, getString(R.string.example) + "\n   1   2.5  1/3\n-5.8  -9/5    4\n  -1    .6    8")
        )
        sequence.listener(object : TapTargetSequence.Listener {
            override fun onSequenceFinish() {
                // Only a completed tour records the help preference; cancelling or stepping does
                // nothing.
                PreferenceHelper.setBoolean(requireContext(), PreferenceHelper.PREF_HELP_WINDOW, true)
            }

            override fun onSequenceCanceled(lastTarget: TapTarget) {}
            override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {}
        }).start()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_main, menu)
        // The export entry starts hidden each time the menu is created.
        menu.findItem(R.id.action_export).isVisible = false
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_help -> {
                openHelp()
            }

            R.id.action_export -> {
                if (oldMatrixText != null) {
                    // Export opens a document creator, and the launcher registered in init writes
                    // the PDF when a target is chosen. Without any shown result, the user is told
                    // to pick an operation instead.
                    createPdfResultLauncher.launch(requireContext().makePdfIntent())
                } else Toast.makeText(context, R.string.please_select_a_operation, Toast.LENGTH_SHORT).show()
            }
        }
        // Reports every item as handled, including ones not matched above.
        return true
    }

    internal fun attemptToShowInterstitialAd() {
        // Suppressed entirely while TEMPORAL_PRO is set; otherwise a remote config flag decides,
        // and the host must be a DrawerActivity to show anything.
        if (!TEMPORAL_PRO) {
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val showAfterAction = firebaseRemoteConfig.getBoolean(PreferenceHelper.KEY_PREF_SHOW_AD_AFTER_ACTION)
            Timber.tag(TAG).d("showAfterAction: $showAfterAction")

            if (showAfterAction && activity is DrawerActivity) {
                (activity as DrawerActivity).attemptToShowInterstitialAd()
            }
        }
    }

    /**
     * Called after each successful computation. vGetPro is always shown. The steps-by-ad button
     * needs a loaded ad, the remote flag and no active pro reward. onFinish calls this before
     * clearing TEMPORAL_PRO, so the button stays hidden right after a rewarded rerun.
     */
    internal fun showButtonSeeAds() {
        Timber.tag(TAG).d("showButtonSeeAds()")
        bind.vGetPro.visibility = View.VISIBLE

        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val showOptionProAd = firebaseRemoteConfig.getBoolean(PreferenceHelper.KEY_PREF_SHOW_OPTION_PRO)
        Timber.tag(TAG).d("showOptionProAd: $showOptionProAd, mRewardedVideoAd exist: ${mRewardedVideoAd != null}")
        if (mRewardedVideoAd != null && showOptionProAd && !TEMPORAL_PRO) {
            bind.vShowStepsByAds.visibility = View.VISIBLE
        } else {
            bind.vShowStepsByAds.visibility = View.GONE
        }
    }

    private fun setAdapter(spinner: OperationSpinner?, @ArrayRes resource: Int) {
        val adapter = ArrayAdapter.createFromResource(requireActivity(), resource, android.R.layout.simple_spinner_dropdown_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The spinner must be non-null or this throws.
        spinner!!.setAdapter(adapter)
    }

    /**
     * Hides the ad and pro buttons during a computation; showButtonSeeAds brings them back only on
     * success.
     */
    fun showProgressBar() {
        bind.progressBarResult.visibility = View.VISIBLE
        bind.vShowStepsByAds.visibility = View.GONE
        bind.vGetPro.visibility = View.GONE
    }

    fun hideProgressBar() {
        bind.progressBarResult.visibility = View.GONE
    }

    /**
     * Runs in three stages: require a selected operation, optionally show the warning dialog, then
     * show the rewarded ad and start the request from its reward callback. Both dialog choices
     * re-enter with checkWarning false, so the dialog is not shown twice. If no AI ad is loaded,
     * nothing happens after the checks.
     */
    private fun aiSolve(checkWarning: Boolean = true) {
        val operationName = getOperationNameByCode(lastOperationSelected)
        if (operationName == "") {
            Toast.makeText(context, R.string.please_select_a_operation, Toast.LENGTH_SHORT).show()
            return
        }
        if (checkWarning && PreferenceHelper.canShowAiSolveWarning(requireContext())) {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.ai_solve)
                .setIcon(R.drawable.ic_sparking)
                .setMessage(getString(R.string.ai_solve_warning_message))
                .setNeutralButton(getString(R.string.dont_ask_again)) { _, _ ->
                    PreferenceHelper.setShowAiSolveWarning(requireContext(), false)
                    // Saves the "don't ask again" choice before continuing, so later calls skip
                    // the dialog.
                    aiSolve(false)
                }
                .setPositiveButton(getString(R.string.mContinue)) { _, _ ->
                    aiSolve(false)
                }
                .setNegativeButton(getString(R.string.mCancel), null)
                .show()
            return
        }

        if (mRewardedVideoAiSolveAd != null) {
            mRewardedVideoAiSolveAd!!.show(requireActivity()) { rewardItem: RewardItem ->
                Timber.tag(TAG).d("mRewardedVideoAd.show() rewardItem=$rewardItem, type=${rewardItem.type}, amount=${rewardItem.amount}")
                runWithAi(this, operationName)
            }
        }
    }

    /**
     * The matrices are serialized by role and passed positionally. Beta lands in addMessage's
     * scalarA, the main view in matrixA and the second view in matrixB. For example, after a
     * selection on spinner B, the request's matrixA is B's content. Fractions default to on when
     * the setting is absent.
     */
    private fun runWithAi(fragment: MatrixFragment, operation: String) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
        val useFractions = sharedPreferences.getBoolean(SettingsFragment.CONVERT_TO_FRACTION, true)
        val matrixA = fragment.lastMatrixViewBeta!!.toMatrix().toString()
        val matrixB = fragment.lastMatrixViewMain!!.toMatrix().toString()
        val matrixC = fragment.lastMatrixViewSecond!!.toMatrix().toString()

        // Language name from the default locale, such as "English", sent so the response can be in
        // the user's language.
        val lang = Locale.getDefault().displayLanguage
        fragment.addMessage(operation, matrixA, matrixB, matrixC, useFractions, lang)
    }

    /**
     * Logs an analytics event, builds the request payload, switches the AI button into cancel mode
     * and streams the response into cMathView. Message chunks accumulate; the final Result
     * replaces the text with the complete answer and restores the button. A stream error restores
     * the button and shows a generic toast.
     */
    private fun addMessage(operation: String, scalarA: String, matrixA: String, matrixB: String, useFractions: Boolean, lang: String) {
        Timber.d("addMessage() [$operation, $scalarA, $matrixA, $matrixB, $useFractions, $lang]")

        // Log the AI solve request in analytics
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1001")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "AI SOLVE FREE")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AI SOLVE FREE")
        FirebaseAnalytics.getInstance(requireContext()).logEvent("AI_SOLVE_FREE", bundle)

        val functions = Firebase.functions
        val data = hashMapOf(
            "operation" to operation,
            "scalarA" to scalarA,
            "matrixA" to matrixA,
            "matrixB" to matrixB,
            "useFractions" to useFractions,
            "lang" to lang
        )

        // Call the Firebase Function
        var oldString = ""
        // The keyboard is hidden so the streamed result is visible.
        GLOBALS.hideCustomKeyboard()
        onStartAiSolve()
        jobAiSolve?.cancel()
        // Launched in lifecycleScope, so the stream is cancelled when the fragment is destroyed.
        jobAiSolve = lifecycleScope.launch {
            functions.getHttpsCallable("matrixSolve")
                .stream(data)
                .asFlow()
                .catch {
                    // Restores the solve button so the user can retry after a failed stream.
                    onFinishAiSolve()
                    Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                }
                .collect { response ->
                    withContext(Dispatchers.Main) {
                        when (response) {
                            is StreamResponse.Message -> {
                                // Each chunk is cast to String and appended. For example, chunks
                                // "Step 1" then " done" show "Step 1" and then "Step 1 done".
                                // Mirroring into oldMatrixText lets a partial answer be exported.
                                val textChunk = response.message.data as String
                                oldString += textChunk
                                bind.cMathView.text = oldString
                                oldMatrixText = oldString

                                // Scroll to the bottom
                                bind.cMathView.scrollTo(0, bind.cMathView.contentHeight)
                            }

                            is StreamResponse.Result -> {
                                // The final result carries the full text, so it overwrites the
                                // accumulated chunks instead of being appended.
                                bind.cMathView.text = response.result.data as String
                                oldMatrixText = response.result.data as String

                                // Scroll to the bottom
                                bind.cMathView.scrollTo(0, Int.MAX_VALUE)
                                onFinishAiSolve()
                            }
                        }
                    }
                }
        }
    }

    /**
     * Swaps the button's look and listener so the same view cancels the running job;
     * onFinishAiSolve swaps them back.
     */
    private fun onStartAiSolve() {
        bind.loadingWavy.visibility = View.VISIBLE
        bind.vSolveAi.setBackgroundResource(R.drawable.ai_button_cancel)
        bind.vSolveAi.setText(R.string.ai_cancel)
        bind.vSolveAi.setOnClickListener {
            jobAiSolve?.cancel()
            onFinishAiSolve()
        }
    }

    internal fun onFinishAiSolve() {
        bind.loadingWavy.visibility = View.GONE
        bind.vSolveAi.setBackgroundResource(R.drawable.ai_button_solve)
        bind.vSolveAi.setText(R.string.ai_solve)
        bind.vSolveAi.setOnClickListener {
            aiSolve()
        }
    }

    private fun attemptToShowNewFeature() {
        // Shown once: the preference is cleared right after the dialog opens, however it is
        // dismissed.
        if (PreferenceHelper.canShowAiSolveWelcome(requireContext())) {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.new_feature_ai_solve)
                .setIcon(R.drawable.ic_sparking)
                .setMessage(R.string.ai_solve_welcome_message)
                .setPositiveButton(getString(android.R.string.ok), null)
                .show()
            PreferenceHelper.setShowAiSolveWelcome(requireContext(), false)
        }
    }

    // Helper function to check installation
    fun checkInstallation() {
        // When the installer passes verifyInstallerId, the AI warning is turned off permanently,
        // so aiSolve goes straight to the ad.
        val installer = requireContext().packageManager.getInstallerPackageName(requireContext().packageName)
        Timber.tag(TAG).i("checkInstallation() installer=$installer")
        if (verifyInstallerId(requireContext())) {
            Timber.tag(TAG).i("Installation detected")
            PreferenceHelper.setShowAiSolveWarning(requireContext(), false)
        }
    }

    /**
     * Uses getInstallSourceInfo on API 30 and above and the deprecated getInstallerPackageName
     * below it. Any exception leaves installer null, which yields false. It returns true only for
     * an exact match with one of the two listed package names.
     */
    fun verifyInstallerId(context: Context): Boolean {
        // A list with valid installers package name
        val validInstallers = listOf("com.android.vending", "com.google.android.feedback")

        // The package name of the app that has installed your app
        var installer: String? = null
        val packageName = context.packageName
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val sourceInfo = context.packageManager.getInstallSourceInfo(packageName)
                installer = sourceInfo.installingPackageName
            } else {
                @Suppress("DEPRECATION")
                installer = context.packageManager.getInstallerPackageName(packageName)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.tag(TAG).i(e, "Could not find package name: $packageName")
        } catch (e: Exception) {
            Timber.tag(TAG).i(e, "Error getting installer package name")
        }

        Timber.tag(TAG).i("App Installer: $installer")

        return installer != null && validInstallers.contains(installer)
    }

    /**
     * One instance per spinner binds which matrix plays the main, second and scalar roles for that
     * spinner's operations.
     */
    private inner class OperationListeners(
        var matrixViewMain: MatrixView,
        var matrixViewSecond: MatrixView,
        var matrixViewBeta: MatrixView,
    ) : OperationSpinner.OnOperationCallbackSelect {
        /**
         * Records the selection for the reward replay and AI solve, updates the label and the AI
         * button, logs analytics, then cancels any running computation and starts a new one for
         * this code.
         */
        override fun onOperationSelect(operationCode: Int, label: String) {
            lastOperationSelected = operationCode
            lastOperationLabelSelected = label
            lastMatrixViewMain = matrixViewMain
            lastMatrixViewSecond = matrixViewSecond
            lastMatrixViewBeta = matrixViewBeta
            attemptToShowButtonAiSolve()


            bind.tvLastOperation.text = getString(R.string.operation_, label)
            bind.tvLastOperation.visibility = View.VISIBLE

            // Log the selected operation in analytics
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, operationCode.toString())
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getOperationNameByCode(operationCode))
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getOperationNameByCode(operationCode))
            mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)

            // Exceptions thrown while creating or starting the operation show a generic error;
            // failures inside the computation arrive through onFailed instead.
            try {
                asyncMatrixOperation?.cancel()
                showProgressBar()
                asyncMatrixOperation = AsyncMatrixOperation(requireActivity(), matrixViewMain, matrixViewSecond, matrixViewBeta)
                asyncMatrixOperation?.setOnOperationFinish(object : AsyncMatrixOperation.OnOperationFinish {
                    // Order matters here. The interstitial and the steps button both check
                    // TEMPORAL_PRO before it is cleared, so a reward covers exactly one
                    // computation.
                    override fun onFinish(resultMatrix: String?) {
                        hideProgressBar()
                        oldMatrixText = resultMatrix
                        bind.cMathView.text = resultMatrix
                        attemptToShowInterstitialAd()
                        showButtonSeeAds()
                        TEMPORAL_PRO = false
                    }

                    // Shows the error and puts the previous result back into the view, so a failed
                    // computation does not leave stale or empty output.
                    override fun onFailed(error: String?) {
                        hideProgressBar()
                        requireView().showError(error ?: getString(R.string.unknown_error))
                        if (oldMatrixText != null) bind.cMathView.text = oldMatrixText
                        hideProgressBar()
                    }
                })
                GLOBALS.hideCustomKeyboard()
                asyncMatrixOperation!!.process(operationCode)
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Operation failed")
                hideProgressBar()
                requireView().showError(getString(R.string.unknown_error))
            }
        }

    }

    companion object {
        /**
         * Gives a string such as "class com.zenletia.matrix.MatrixFragment".
         */
        val TAG = MatrixFragment::class.java.toString()

    }

}
