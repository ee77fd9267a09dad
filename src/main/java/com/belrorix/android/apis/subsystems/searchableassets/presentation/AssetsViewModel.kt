/*
 * Exposes asset lookups and saves to the UI as LiveData, each built with the liveData builder on
 * the view model's scope plus the IO dispatcher, so the work runs off the main thread and is
 * cancelled with the view model. Lookups go to AssetRepo. Form field loads go to the injected
 * FieldRecordRepo. A save wraps a single field value into an AssetFromData. Null inputs and caught
 * failures come out as null or Resource.error emissions.
 */
package com.belrorix.android.apis.subsystems.searchableassets.presentation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.model.FormKeys
import com.belrorix.android.apis.features.dynamic.repo.FieldRecordRepo
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetFromData
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupDetailsItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupItem
import com.belrorix.android.apis.subsystems.searchableassets.repo.AssetRepo
import com.belrorix.android.apis.utils.resource.Resource
import kotlinx.coroutines.Dispatchers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AssetsViewModel(application: Application) : AndroidViewModel(application), LifecycleObserver, KoinComponent {

	
	companion object
	
	private val repository: FieldRecordRepo by inject()

	/**
	 * The block runs only while the returned LiveData has an active observer; a caught throwable
	 * whose message is null emits nothing at all.
	 */
	fun formKeysById(item: AssetLookupItem?) = liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
		try {
			if (item == null) emit(null)
			else emit(AssetRepo.formKeysById(item))
		} catch (e: Throwable) {
			if (e.message != null) emit(null)
		}
	}
	
	fun saveFieldRecord(keys: FormKeys?, fieldRecord: FieldRecord): LiveData<Resource<Boolean>> {
		return if (keys != null) {
			
			// The organization and user ids are read from ConfigurationStore when this method is
			// called, not when the LiveData becomes active, and only the one field value is sent.
			val asset = AssetFromData(
				ConfigurationStore.getInstance().orgId,
				ConfigurationStore.getInstance().userDetails.userId,
				keys.objectId,
				keys.templateId,
				0,
				1,
				listOf(fieldRecord.fieldValue)
			)
			liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
				try {
					AssetRepo.updateAsset(asset)
					emit(Resource.success(true))
				} catch (e: Throwable) {
					emit(Resource.error(e.message, false))
				}
			}
		} else MutableLiveData(Resource.error("FormKeys are missing", false))
	}

	fun getAssetDetailsByAssetId(assetLookupItem: AssetLookupItem?): LiveData<AssetLookupDetailsItem?> =
		liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
		try {
			if (assetLookupItem==null) emit(null)
			else emit(AssetRepo.getAssetDetailsByAssetId(assetLookupItem))
		} catch (e: Throwable) {
			if (e.message!=null) emit(null)
		}
	}

	fun getFromFields(formKeys: FormKeys) =
		liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
			try {
				val fields =
					repository.get(formKeys.templateId, formKeys.objectId, formKeys.objectType)
				emit(Resource.success(fields))
			} catch (e: Exception) {
				e.printStackTrace()
				// The error carries an empty FieldRecord list as its data, and an exception with a
				// null message emits nothing.
				if (e.message != null) emit(
					Resource.error(e.message!!, emptyList<FieldRecord>())
				)
			}
		}


}
