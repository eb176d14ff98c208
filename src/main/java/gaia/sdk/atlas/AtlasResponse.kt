/*
 * Jackson binding model for an analysis response. Each class is built through its annotated
 * constructor, and every property is nullable, so a JSON field that is absent becomes null.
 * AtlasResponse holds Data, Data holds a list of Nlu, and each Nlu holds Lex and Dep entries. A
 * Dep's relation is typed as EPos.
 */
package gaia.sdk.atlas

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import java.util.ArrayList
import java.util.HashMap

import kotlin.jvm.JvmStatic

/**
 * The top-level response: the parsed data, per-key log lines, three scores and an error list all
 * sit side by side.
 */
data class AtlasResponse @JsonCreator constructor(

    @JsonProperty("data") val data: Data?,
    @JsonProperty("logs") val logs: Map<String, List<String>>?,
    @JsonProperty("nluScore") val nluScore: Double?,
    @JsonProperty("nerScore") val nerScore: Double?,
    @JsonProperty("score") val score: Double?,
    @JsonProperty("errors") val errors: List<String>?
) {

    data class Data @JsonCreator constructor(
        @JsonProperty("nlu") val nlu: List<Nlu>?
    )

    companion object {
        /**
         * JvmStatic lets Java call AtlasResponse.emptyNlu() directly. Each call returns a new Nlu
         * with null txt and raw and fresh empty collections for the other fields.
         */
        @JvmStatic
        fun emptyNlu(): Nlu = Nlu(null,null, ArrayList(), ArrayList(), ArrayList(), HashMap(), ArrayList())
    }

    /**
     * ner values are untyped maps, so they hold whatever Jackson builds from the JSON: maps,
     * lists, strings, numbers or booleans.
     */
    data class Nlu @JsonCreator constructor(
        @JsonProperty("txt") val txt: String?,
        @JsonProperty("raw") val raw: String?,
        @JsonProperty("cls") val cls: List<String>?,
        @JsonProperty("lex") val lex: List<Lex>?,
        @JsonProperty("dep") val dep: List<Dep>?,
        @JsonProperty("ner") val ner: Map<String, List<Map<String, Any>>>?,
        @JsonProperty("vec") val vec: List<Double>?
    )

    /**
     * Lex refers to lists of Lex, so related words form a tree of any depth. phonetic is a Number,
     * so its concrete type depends on the JSON value.
     */
    data class Lex @JsonCreator constructor(
        @JsonProperty("lemma") val lemma: String?,
        @JsonProperty("phonetic") val phonetic: Number?,
        @JsonProperty("base") val base: String?,
        @JsonProperty("pos") val pos: String?,
        @JsonProperty("labels") val labels: List<String>?,
        @JsonProperty("underlyingLabels") val underlyingLabels: List<String>?,
        @JsonProperty("flexions") val flexions: List<Lex>?,
        @JsonProperty("hyperonyms") val hyperonyms: List<Lex>?,
        @JsonProperty("meronyms") val meronyms: List<Lex>?,
        @JsonProperty("synonyms") val synonyms: List<Lex>?,
        @JsonProperty("abbreviations") val abbreviations: List<Lex>?,
        @JsonProperty("causations") val causations: List<Lex>?,
        @JsonProperty("collocations") val collocations: List<Lex>?,
        @JsonProperty("parts") val parts: List<Lex>?,
        @JsonProperty("attributes") val attributes: Map<String, Any>?,
        @Deprecated(message = "will be removed in future release(s)")
        @JsonProperty("lang") val lang: String?
    )

    /**
     * Under Jackson's default settings, relation must match an EPos constant name exactly.
     */
    data class Dep @JsonCreator constructor(
        @JsonProperty("source") val source: String?,
        @JsonProperty("target") val target: String?,
        @JsonProperty("sourcePos") val sourcePos: String?,
        @JsonProperty("targetPos") val targetPos: String?,
        @JsonProperty("sourceTag") val sourceTag: String?,
        @JsonProperty("targetTag") val targetTag: String?,
        @JsonProperty("sourceIndex") val sourceIndex: Int?,
        @JsonProperty("targetIndex") val targetIndex: Int?,
        @JsonProperty("sourceBase") val sourceBase: String?,
        @JsonProperty("targetBase") val targetBase: String?,
        @JsonProperty("relation") val relation: EPos?,
        @JsonProperty("rawRelation") val rawRelation: String?,
        @JsonProperty("parenthesized") val parenthesized: Boolean?,
        @JsonProperty("main") val main: Boolean?,
        @JsonProperty("modifier") val modifier: Boolean?
    )

    enum class EPos {
        SUBJECT,PREDICATE,DETERMINER,OBJECT,MODAL,MODIFIER,ATTRIBUTE,CONJUNCTION,PUNCTUATION,NUMERICAL,NEGATION,COMPOSITE,UNKNOWN,COMPLEMENTIZER,SYNTHETIC;
        // eq ignores case, so SUBJECT.eq("subject") is true, and it returns false instead of
        // throwing on an unknown string.
        fun eq(str:String) = this.name.equals(str, true)
    }
}
