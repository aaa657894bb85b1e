/*
 * Fixed set of card brand names, with UNKNOWN as its own constant.
 */
package br.com.cyletra.appbarber

enum class CardScheme {
    JCB, AMEX, DINERS_CLUB, VISA, MASTERCARD, DISCOVER, MAESTRO, ELO, HIPERCARD, UNKNOWN
}
