/*
 * Checks the selection strings AtlasRequest builds. The create builder adds one entry to fields
 * per call, in call order, while full and nerOnly each give fixed blocks. The expected strings pin
 * exact spacing and quoting, so any change in rendering shows up here.
 */
package gaia.sdk.atlas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AtlasRequestTest {
    @Test
    fun `create renders each selection in call order`() {
        val request = AtlasRequest.create("Meet me in Graz", true) {
            txt()
            raw()
            cls()
            // A qualifier is rendered in quotes with no space after the colon, unlike the custom
            // qualifier inside ner below.
            cls("topic")
            lex {
                lemma()
                synonyms { base() }
            }
            // With no inner block, lex renders the default selection lemma pos base.
            lex()
            dep()
            ner {
                location()
                custom("x") { data() }
            }
            // An empty ner block still adds an entry, rendered as the empty string, which is the
            // last expected item.
            ner { }
            preprocessors.removeSignature = true
        }

        assertEquals("Meet me in Graz", request.text)
        assertTrue(request.merge)
        assertTrue(request.preprocessors.removeSignature)
        assertEquals(listOf(
            "txt",
            "raw",
            "cls",
            "cls(qualifier:\"topic\")",
            "lex { lemma synonyms { base } }",
            "lex { lemma pos base }",
            "dep { source sourceIndex sourcePos sourceBase target targetIndex targetPos targetBase relation }",
            "ner { location { name type negation } custom(qualifier: \"x\") { data } }",
            ""
        ), request.fields)
    }

    @Test
    fun `full requests every block and only the known ner names`() {
        // Only person is expected to survive: Location differs in case and unknown names no known
        // block, so both are dropped.
        val request = AtlasRequest.full("Meet me", nerList = listOf("person", "Location", "unknown"))

        // No merge is given here, and the request is expected to carry false.
        assertEquals(false, request.merge)
        assertEquals(listOf(
            "txt",
            "raw",
            "lex { lemma base pos flexions { lemma base } synonyms { lemma base } hyperonyms { lemma base } " +
                "meronyms { lemma base } parts { lemma base } labels abbreviations { lemma base } " +
                "causations { lemma base } collocations { lemma base } }",
            "dep { source sourceBase sourceIndex sourcePos sourceTag target targetBase targetIndex targetPos " +
                "targetTag relation rawRelation main modifier parenthesized }",
            "cls",
            "ner { person { isAdult age negation name } }"
        ), request.fields)
    }

    @Test
    fun `nerOnly requests the ner block alone`() {
        // The ner blocks follow the order of the given list, price before bool.
        val request = AtlasRequest.nerOnly("Meet me", false, listOf("price", "bool"))

        assertEquals(listOf(
            "ner { price { amount amountMin amountMax currency negation priceCategory sensibility scope } bool { value negation } }"
        ), request.fields)
    }
}
