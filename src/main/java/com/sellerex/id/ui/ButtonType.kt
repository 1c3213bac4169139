package com.sellerex.id.ui

/**
 * Enum that represents the type of a Button.
 */
enum class ButtonType {
    /**
     * Only two values exist, so a when over this enum can be exhaustive without an else branch.
     */
    POSITIVE,
    NEGATIVE
}
