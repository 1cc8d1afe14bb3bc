/*
 * Shows a screen listing point expiry entries, driven by a view model that gets the activity's UI
 * event subject through Koin parameters. The activity observes the view model's screen state and
 * switches between a blocking loading dialog, the entry list with its header, an error dialog, or
 * closing itself. Error dialog button presses go back to the view model as events on the shared
 * subject. The Koin module is loaded in onCreate before the view model is first accessed inside
 * the composed content.
 */
package it.quanolio.shopping.ui.point_expiry

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.constraintlayout.compose.ConstraintLayout
import it.quanolio.shopping.R
import it.quanolio.shopping.api.errors.getNetworkError
import it.quanolio.shopping.api.model.PointExpiry
import it.quanolio.shopping.domain.common.model.AlertDialogState
import it.quanolio.shopping.domain.common.model.DialogButtonConfig
import it.quanolio.shopping.domain.common.model.DialogButtonType
import it.quanolio.shopping.ui.composables.appbar.AppBarButtonConfig
import it.quanolio.shopping.ui.composables.appbar.QuanolioTopAppBar
import it.quanolio.shopping.ui.composables.appbar.setContentWithTopAppBar
import it.quanolio.shopping.ui.composables.dialog.StatefulAlertDialog
import it.quanolio.shopping.ui.composables.theme.appBarBackground
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.parameter.parametersOf
import io.reactivex.subjects.PublishSubject

class PointExpiryActivity : ComponentActivity() {

    /**
     * One subject instance is created on first use and handed to the view model, so events pushed
     * here by the error dialog reach it.
     */
    private val uiEvents: PublishSubject<PointExpiryUiEvents> by lazy { PublishSubject.create() }
    /**
     * The delegate resolves lazily, so it depends on pointExpiryModule being loaded before the
     * composed content first reads viewModel.
     */
    private val viewModel: PointExpiryViewModel by viewModel { parametersOf(uiEvents) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentWithTopAppBar, whose content is the first place the view model
        // is resolved.
        loadKoinModules(pointExpiryModule)
        setContentWithTopAppBar(
            topBar = {
                QuanolioTopAppBar(
                    title = getString(R.string.dsc_point_expiry),
                    background = appBarBackground,
                    navigationAction = AppBarButtonConfig.Shown(Icons.Default.ArrowBack) { finish() }
                )
            }
        ) {

            // The state is null until the LiveData holds a value, and the null branch below closes
            // the activity.
            val state: PointExpiryScreenState? by viewModel.screenState.observeAsState()
            when (val value = state) {
                is PointExpiryScreenState.Loading -> LoadingDialog()
                is PointExpiryScreenState.Loaded -> PointExpiryList(value.items) {
                    Spacer(modifier = Modifier.size(24.dp))
                    HeaderText()
                    // The description header is always shown, but the subheader only appears when
                    // there is at least one entry.
                    if (value.items.isNotEmpty()) TitleText()
                }
                is PointExpiryScreenState.CloseActivity -> finish()
                is PointExpiryScreenState.Error -> ShowErrorDialog(value.error.getNetworkError().message)
                null -> finish()
            }
        }
    }


    @Composable
    fun LoadingDialog() {
        // The dialog cannot be closed by back press, outside tap or dismiss request, so it stays
        // until the screen state leaves Loading.
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
        ) {
            Surface(color = Color.Transparent) { CircularProgressIndicator() }
        }
    }

    @Composable
    private fun ShowErrorDialog(message: String) {
        val state = AlertDialogState.Shown(
            type = PointExpiryDialogType.ERROR,
            title = getString(R.string.error_occurred),
            message = message,
            positiveButtonConfig = DialogButtonConfig.Shown(getString(R.string.try_again)),
            negativeButtonConfig = DialogButtonConfig.Shown(getString(R.string.back))
        )
        // Each button press only emits an event; how it is handled is left to the view model.
        StatefulAlertDialog(initialState = state) { _, buttonType ->
            when (buttonType) {
                DialogButtonType.Negative -> uiEvents.onNext(PointExpiryUiEvents.ErrorDialogCloseClicked)
                DialogButtonType.Positive -> uiEvents.onNext(PointExpiryUiEvents.ErrorDialogRetryClicked)
            }
        }
    }

    /**
     * Description text shown above the point expiry list
     */
    @Composable
    fun HeaderText() {
        Text(
            text = getString(R.string.dsc_point_expiry_description),
            modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 32.dp),
            color = Color.Black,
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
        )
    }

    /**
     * Subheader of the point expiry list
     */
    @Composable
    fun TitleText() {
        Text(
            text = getString(R.string.dsc_point_expiry_subheader),
            modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
            color = Color.Black,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Row with the text of an expiry entry and its amount of points
     */
    @Composable
    fun PointExpiryItem(pointExpiry: PointExpiry) {
        // The 1dp horizontal padding shrinks the width the fractions below are taken from.
        ConstraintLayout(modifier = Modifier.padding(horizontal = 1.dp).fillMaxWidth().wrapContentHeight()) {
            val (text, amount) = createRefs()

            // The entry text takes 60% of the row and is constrained only horizontally, so it sits
            // at the top of the row.
            Text(
                text = pointExpiry.text,
                modifier = Modifier
                    .constrainAs(text) {
                        start.linkTo(parent.start)
                        // Linking the two texts to each other and to the parent forms a horizontal
                        // chain. On a 360dp wide row, minus the 2dp of padding, the widths are
                        // about 214.8dp and 107.4dp, and the chain places the remaining 35.8dp of
                        // space.
                        end.linkTo(amount.start)
                    }
                    .fillMaxWidth(fraction = 0.60f)
            )

            Text(
                text = "${pointExpiry.amount} ${getString(R.string.dsc_plain_points)}",
                modifier = Modifier
                    .constrainAs(amount) {
                        end.linkTo(parent.end)
                        start.linkTo(text.end)
                        top.linkTo(parent.top)
                        // Top and bottom links centre the amount vertically against the text,
                        // which may wrap onto several lines.
                        bottom.linkTo(parent.bottom)
                    }
                    .fillMaxWidth(fraction = 0.30f),
                color = Color.Red,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End
            )
        }
    }

    @Composable
    fun PointExpiryList(list: List<PointExpiry>, content: @Composable () -> Unit) {
        // The header slot is the first lazy item, so it scrolls together with the entries.
        LazyColumn {
            item { content() }
            items(list) {
                PointExpiryItem(pointExpiry = it)
                // The spacer follows every entry, including the last one.
                Spacer(modifier = Modifier.height(14.dp))
            }
        }
    }
}
