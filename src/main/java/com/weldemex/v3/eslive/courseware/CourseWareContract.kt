package com.weldemex.v3.eslive.courseware

import android.widget.ImageView

interface CourseWareContract {

    interface View {
        fun setPresenter(presenter: Presenter)

        /** The view that shows the courseware's pages. */
        fun setDocPlayer(imageView: ImageView)

        fun onCreate()

        /** Shows the presenter's current courseware page. */
        fun refresh()
    }

    interface Presenter {
        /** The courseware page at the current time, null before the first. */
        val courseWareUrl: String?
    }
}
