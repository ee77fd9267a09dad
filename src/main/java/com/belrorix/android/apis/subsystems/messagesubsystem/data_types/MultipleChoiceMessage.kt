/*
 * Builds an outgoing multiple-choice question. The base class produces the UserMessage JSON, and
 * toJson adds the choice labels to that same section as a MultipleChoices list. Labels are set
 * with setChoiceLabels, which replaces any earlier choices.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem.data_types

import json.JsonObjectBuilder
import json.JsonParser
import json.JsonSerializable
import org.json.JSONObject

class MultipleChoiceMessage : BaseMessage() {

    private val choices = ArrayList<Choice>()

    /**
     * Called from BaseMessage's init, before this class's choices field is initialized, so it must
     * touch only base-class state.
     */
    override fun initKind() {
        setKind(MessageKind.MULTIPLE_CHOICE_QUESTION)
    }

    private class Choice : JsonSerializable {
        private var answerText: String = ""

        fun setAnswerText(answerText: String): Choice {
            this.answerText = answerText
            return this
        }

        override fun fromJson(jsonParser: JsonParser): JsonSerializable {
            answerText = jsonParser.getStringOrDefault("AnswerText", answerText)
            return this
        }

        override fun toJson(): JSONObject {
            return JsonObjectBuilder()
                    .putString("AnswerText", answerText, skipNull = true).getJson()
        }
    }

    fun setChoiceLabels(labels: Collection<String>): MultipleChoiceMessage {
        this.choices.clear()
        this.choices.addAll(labels.map { Choice().setAnswerText(it) })
        return this
    }

    override fun toJson(): JSONObject {
        val builder = JsonObjectBuilder()
                .setJson(super.toJson())
        // Works on the JSON copied from super.toJson, so the choices sit beside the base fields in
        // UserMessage.
        builder.section("UserMessage")
                .putList("MultipleChoices", choices)
        return builder.getJson()
    }
}
