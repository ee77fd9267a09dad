package com.belrorix.android.apis.model.units
