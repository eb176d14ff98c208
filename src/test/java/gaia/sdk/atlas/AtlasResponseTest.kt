/*
 * Reads endpoint-shaped JSON into AtlasResponse with Jackson. It checks the typed fields that get
 * filled, the failure on a relation name outside EPos, EPos.eq and emptyNlu. Keys missing from the
 * JSON are expected to read as null.
 */
package gaia.sdk.atlas

import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AtlasResponseTest {
    private val json = ObjectMapper()

    @Test
    fun `an endpoint's answer reads into the response`() {
        // raw, nerScore and errors are left out of this JSON so the checks below can see them read
        // as null.
        val response = json.readValue("""
            {"data":{"nlu":[{"txt":"Meet me in Graz",
              "lex":[{"lemma":"meet","phonetic":3,"synonyms":[{"lemma":"encounter"}]}],
              "dep":[{"source":"me","target":"meet","sourceIndex":1,"relation":"OBJECT","main":false}],
              "ner":{"location":[{"name":"Graz","negation":false}]}}]},
             "nluScore":0.5,"score":0.9}
        """, AtlasResponse::class.java)
        val nlu = response.data!!.nlu!!.single()
        val dep = nlu.dep!!.single()

        assertEquals("Meet me in Graz", nlu.txt)
        assertNull(nlu.raw)
        assertEquals(3, nlu.lex!!.single().phonetic)
        assertEquals("encounter", nlu.lex!!.single().synonyms!!.single().lemma)
        assertEquals(AtlasResponse.EPos.OBJECT, dep.relation)
        assertEquals(1, dep.sourceIndex)
        assertEquals(false, dep.main)
        // Each ner entry reads as a plain map from key to JSON value.
        assertEquals(mapOf("name" to "Graz", "negation" to false), nlu.ner!!["location"]!!.single())
        assertEquals(0.5, response.nluScore)
        assertEquals(0.9, response.score)
        assertNull(response.nerScore)
        assertNull(response.errors)
    }

    @Test
    fun `a relation that names no EPos fails`() {
        assertThrows(JsonMappingException::class.java) {
            // Lower-case object fails to read although OBJECT exists, so reading is case-sensitive
            // while eq below is not.
            json.readValue("""{"data":{"nlu":[{"dep":[{"relation":"object"}]}]}}""", AtlasResponse::class.java)
        }
    }

    @Test
    fun `EPos eq ignores case`() {
        assertTrue(AtlasResponse.EPos.SUBJECT.eq("subject"))
        assertTrue(AtlasResponse.EPos.SUBJECT.eq("Subject"))
        assertFalse(AtlasResponse.EPos.SUBJECT.eq("object"))
    }

    @Test
    fun `emptyNlu gives new empty collections on each call`() {
        val first = AtlasResponse.emptyNlu()
        val second = AtlasResponse.emptyNlu()

        // txt and raw are null and every collection is empty.
        assertEquals(AtlasResponse.Nlu(null, null, listOf(), listOf(), listOf(), mapOf(), listOf()), first)
        (first.cls as MutableList).add("greeting")
        // Adding to the first result's cls must leave the second's empty, so each call builds its
        // own collections.
        assertEquals(listOf<String>(), second.cls)
        assertNotSame(first.lex, second.lex)
    }
}
