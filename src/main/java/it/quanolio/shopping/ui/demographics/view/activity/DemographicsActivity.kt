/*
 * The demographics view is a ViewPager2 of question pages built in code, with Next, Skip, back and
 * several dialogs. Every user action only pushes an event into uiEvents for the presenter. The
 * contract methods set the screen up and move it. setupDemographicsPages stores the fields that
 * Skip, the required-field checks and scrollToKey all read. OnCreateCalled is sent last in
 * onPostCreate, after every listener is in place.
 */
package it.quanolio.shopping.ui.demographics.view.activity

import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hannesdorfmann.mosby.mvp.MvpPresenter
import io.reactivex.subjects.PublishSubject
import it.quanolio.shopping.R
import it.quanolio.shopping.api.model.demographics.DynamicField
import it.quanolio.shopping.api.model.demographics.isRequired
import it.quanolio.shopping.delegate.ProgressDialogDelegate
import it.quanolio.shopping.ui.base.BaseMvpActivity
import it.quanolio.shopping.ui.common.event.UiEvent
import it.quanolio.shopping.ui.demographics.ProfileUiEvent

/** One page per unanswered profile question, with Next and Skip. */
class DemographicsActivity : BaseMvpActivity<DemographicsContract.View>(), DemographicsContract.View {
    /**
     * A PublishSubject gives subscribers only the events sent after they subscribe. Anything
     * emitted before the presenter subscribes is lost.
     */
    override val uiEvents: PublishSubject<UiEvent> = PublishSubject.create()
    override val layoutId get() = R.layout.activity_demographics

    /**
     * Empty until setupDemographicsPages runs, so before then Skip sends nothing and the
     * required-field checks return false.
     */
    private var fields: List<DynamicField> = emptyList()
    /**
     * These views are looked up on first use, which has to come after the layout is set.
     */
    private val pager by lazy { findViewById<ViewPager2>(R.id.demographics_pager) }
    private val skipButton by lazy { findViewById<Button>(R.id.skip_button) }
    private val pageIndicator by lazy { findViewById<TextView>(R.id.page_indicator) }
    private val progressDialog by lazy { ProgressDialogDelegate(this) }

    /**
     * Zero while no adapter is set.
     */
    override val adapterItemCount get() = pager.adapter?.itemCount ?: 0

    override fun createPresenter(): MvpPresenter<DemographicsContract.View> = DemographicsPresenter()

    override fun onPostCreate(savedInstanceState: android.os.Bundle?) {
        super.onPostCreate(savedInstanceState)
        // With 3 pages, positions 0 and 1 send NextClicked with their position, and position 2
        // sends LastStepNextClicked. With no adapter the count is 0, so position 0 also sends
        // LastStepNextClicked.
        findViewById<Button>(R.id.next_button).setOnClickListener {
            val position = pager.currentItem
            uiEvents.onNext(
                if (position < adapterItemCount - 1) DemographicsEvent.NextClicked(position)
                else DemographicsEvent.LastStepNextClicked
            )
        }
        skipButton.setOnClickListener {
            // Sends nothing when the current page has no field, for example before pages are set
            // up.
            fields.getOrNull(pager.currentItem)?.let { uiEvents.onNext(DemographicsEvent.SkipClicked(it.key, pager.currentItem)) }
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Shows a 1-based counter; the first of 4 pages reads 1 / 4.
                pageIndicator.text = "${position + 1} / $adapterItemCount"
                uiEvents.onNext(DemographicsEvent.TabSelected(position))
            }
        })
        // The callback stays enabled for the activity's whole life, so a system back press never
        // finishes the activity by default; it only sends BackNavigationClicked.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = uiEvents.onNext(DemographicsEvent.BackNavigationClicked)
        })
        uiEvents.onNext(DemographicsEvent.OnCreateCalled)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar up arrow sends the same event as system back, and returns true to mark the
        // press handled.
        uiEvents.onNext(DemographicsEvent.BackNavigationClicked)
        return true
    }

    override fun setupToolbar(closable: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(closable)
    }

    /**
     * Each page is a vertical LinearLayout holding the field's label and an EditText tagged with
     * the field key.
     */
    override fun setupDemographicsPages(fields: List<DynamicField>) {
        this.fields = fields
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(LinearLayout(parent.context).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val field = fields[position]
                (holder.itemView as LinearLayout).run {
                    // Views are cleared first because a recycled holder still holds the previous
                    // page's label and input.
                    removeAllViews()
                    addView(TextView(context).apply { text = field.label })
                    addView(EditText(context).apply {
                        tag = field.key
                        // Every change, down to a single keystroke, sends the whole current text
                        // for this field's key.
                        doAfterTextChanged {
                            uiEvents.onNext(ProfileUiEvent.ValueChange.Demographics(field.key, it.toString()))
                        }
                    })
                }
            }

            override fun getItemCount() = fields.size
        }
    }

    override fun showBottomSheetDialog() {
        BottomSheetDialog(this).apply {
            setContentView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(Button(context).apply {
                    setText(R.string.do_it_later)
                    // Do it later dismisses the sheet and then sends DialogSkipClicked. Go on only
                    // dismisses.
                    setOnClickListener { dismiss(); uiEvents.onNext(DemographicsEvent.DialogSkipClicked) }
                })
                addView(Button(context).apply { setText(R.string.go_on); setOnClickListener { dismiss() } })
            })
        }.show()
    }

    override fun hideNavigation() {
        pageIndicator.isVisible = false
    }

    override fun scrollToNextPage() {
        // Moves one page forward. ViewPager2 clamps a position past the last page to the last
        // page.
        pager.currentItem = pager.currentItem + 1
    }

    /**
     * True when at least one field is required. False when no pages are set.
     */
    override fun hasRequiredFields() = fields.any { it.isRequired() }

    /**
     * A position out of range counts as not required.
     */
    override fun isRequiredFieldAtPosition(position: Int) = fields.getOrNull(position)?.isRequired() == true

    override fun displayLogoutDialog() = confirm(R.string.demographics_logout_title, R.string.log_out, DemographicsEvent.LogOutClicked)

    override fun displayCloseDialog() =
        confirm(R.string.demographics_close_title, R.string.close, DemographicsEvent.DialogCloseClicked)

    override fun hideSkipButton() {
        skipButton.isVisible = false
    }

    override fun showSkipButton() {
        skipButton.isVisible = true
    }

    override fun showLoading() = progressDialog.show()

    override fun hideLoading() = progressDialog.dismiss()

    override fun scrollToKey(key: String) {
        // An unknown key makes indexOfFirst return -1, which is raised to 0, so the first page is
        // shown.
        pager.currentItem = fields.indexOfFirst { it.key == key }.coerceAtLeast(0)
    }

    /**
     * Try again sends TryAgainClicked. The negative button, labelled by the caller, sends
     * DialogCloseClicked.
     */
    override fun showError(message: String, closeButtonText: String) {
        AlertDialog.Builder(this)
            .setTitle(R.string.error_occurred)
            .setMessage(message)
            .setPositiveButton(R.string.try_again) { _, _ -> uiEvents.onNext(DemographicsEvent.TryAgainClicked) }
            .setNegativeButton(closeButtonText) { _, _ -> uiEvents.onNext(DemographicsEvent.DialogCloseClicked) }
            .show()
    }

    /**
     * The positive button, labelled with the action, sends the given event. Cancel has no
     * listener, so it only closes the dialog.
     */
    private fun confirm(title: Int, action: Int, event: DemographicsEvent) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setPositiveButton(action) { _, _ -> uiEvents.onNext(event) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
