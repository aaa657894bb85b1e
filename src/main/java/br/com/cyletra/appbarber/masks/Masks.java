/*
 * Constant # placeholder patterns for US and Brazilian phone numbers and Brazilian CPF and CNPJ
 * numbers.
 */
package br.com.cyletra.appbarber.masks;

public final class Masks {
    public static final String DEFAULT_US_MASK = "###-###-####";
    public static final String DEFAULT_BRAZIL_MASK = "(##) ####-####";
    public static final String DEFAULT_SAO_PAULO_MASK = "(##) #####-####";
    public static final String DEFAULT_CPF_MASK = "###.###.###-##"; //CPF
    public static final String DEFAULT_CNPJ_MASK = "##.###.###/####-##"; //CNPJ
}
