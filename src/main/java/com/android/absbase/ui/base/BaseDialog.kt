package com.android.absbase.ui.base

// The same dialog base under the name LoadingDialog uses.
typealias BaseDialog = com.android.absbase.ui.dialog.BaseDialog
