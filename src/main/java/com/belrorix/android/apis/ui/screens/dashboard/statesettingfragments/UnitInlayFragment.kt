package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments
