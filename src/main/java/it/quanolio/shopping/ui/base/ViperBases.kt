/*
 * Base classes that tie an activity or a fragment to an MVP presenter. createPresenter makes the
 * presenter, which is attached with the screen as its view once the screen is ready. It is
 * detached when the screen or its view goes away. Subclasses must implement the view type V,
 * because the screen is cast to it.
 */
package it.quanolio.shopping.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.hannesdorfmann.mosby.mvp.MvpPresenter
import com.hannesdorfmann.mosby.mvp.MvpView
import com.mateuszkoslacz.moviper.iface.view.ViperView

/** An activity that shows layoutId and attaches itself to its presenter while it exists. */
abstract class BaseMvpActivity<V : MvpView> : AppCompatActivity(), ViperView {
    private lateinit var presenter: MvpPresenter<V>

    open val layoutId: Int = 0

    val args: Bundle
        get() = intent.extras ?: Bundle()

    abstract fun createPresenter(): MvpPresenter<V>

    override fun getContext(): Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layoutId of 0 skips setContentView, so subclasses can set their content themselves.
        if (layoutId != 0) setContentView(layoutId)
        presenter = createPresenter()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        presenter.attachView(this as V)
    }

    override fun onDestroy() {
        // Passing false tells the presenter that the view is not being retained; this runs before
        // super.onDestroy.
        presenter.detachView(false)
        super.onDestroy()
    }
}

/** A fragment that inflates getLayoutId() and attaches itself to its presenter while its view exists. */
abstract class BaseFragment<V : MvpView> : Fragment(), ViperView {
    private lateinit var presenter: MvpPresenter<V>

    val args: Bundle?
        get() = arguments

    abstract fun createPresenter(): MvpPresenter<V>

    abstract fun getLayoutId(): Int

    override fun getContext(): Context = super.getContext() ?: requireActivity()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh presenter is made for each view, so a presenter detached in onDestroyView is
        // never reattached.
        presenter = createPresenter()
        presenter.attachView(this as V)
    }

    override fun onDestroyView() {
        presenter.detachView(false)
        super.onDestroyView()
    }
}
