package it.quanolio.shopping.ui.parkinginfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import it.quanolio.shopping.ui.showTextPage

/** Parking information; this mall has none yet, so the screen shows its empty text. */
class ParkingInfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showTextPage(getString(intent.getIntExtra(EMPTY_TEXT, 0)))
    }

    companion object {
        private const val EMPTY_TEXT = "empty_text_res"

        fun newIntent(context: Context, @StringRes emptyTextRes: Int): Intent =
            Intent(context, ParkingInfoActivity::class.java).putExtra(EMPTY_TEXT, emptyTextRes)
    }
}
