/*
 * Gson type token capturing the full generic type InteractDataModel<ActionData<AlertData>>, so
 * JSON can be deserialised into that nested type.
 */
package com.pelberen.sdk.services.chatService;

import com.google.gson.reflect.TypeToken;
import com.pelberen.sdk.models.interactionData.ActionData;
import com.pelberen.sdk.models.interactionData.AlertData;
import com.pelberen.sdk.models.interactionData.InteractDataModel;

class AlertActionTypeToken extends TypeToken<InteractDataModel<ActionData<AlertData>>> {}
