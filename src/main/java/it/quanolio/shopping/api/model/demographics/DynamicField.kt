package it.quanolio.shopping.api.model.demographics

/** One profile question; value is null while it is unanswered. */
data class DynamicField(val key: String, val label: String, val value: String?, val required: Boolean)

fun DynamicField.isRequired(): Boolean = required
