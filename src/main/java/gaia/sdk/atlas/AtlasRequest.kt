/*
 * Builds the field selection for an analysis request over a piece of text as plain strings. Each
 * call on an AtlasRequest appends one rendered fragment to `fields`, in call order. Nested
 * builders extend ArrayList<String>; their toString joins the collected names with spaces, and the
 * named groups wrap them in "name { ... }". NerFields asks each per-entity builder to render
 * itself and stores that result. Preprocessors holds two flags kept apart from `fields`, and merge
 * is only carried as given.
 */
package gaia.sdk.atlas

/**
 * The constructor is private, so instances come only from the companion factories, which run a
 * configuration block on the new object.
 */
class AtlasRequest private constructor(val text: String, val merge: Boolean) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(
            text: String,
            merge: Boolean = false,
            config: AtlasRequest.() -> Unit
        ) = AtlasRequest(text, merge).apply(config)

        /**
         * Appends fragments in the fixed order txt, raw, lex, dep, cls, ner. With an empty nerList
         * the NerFields stays empty, so wrap returns "" and that empty string is still appended as
         * the last entry of fields.
         */
        @JvmStatic
        @JvmOverloads
        fun full(
            text: String,
            merge: Boolean = false,
            nerList: List<String> = listOf()
        ) = AtlasRequest(text, merge).apply {
            txt()
            raw()
            lex(fullLex)
            dep(fullDep)
            cls()
            ner {
                // Names are matched by addByName. Unknown names add nothing, and a repeated name
                // adds its fragment twice.
                nerList.forEach { name -> addByName(name) }
            }
        }

        /**
         * Leaves fields with a single ner entry. As in full, an empty nerList makes that entry the
         * empty string.
         */
        @JvmStatic
        @JvmOverloads
        fun nerOnly(
            text: String,
            merge: Boolean = false,
            nerList: List<String> = listOf()
        ) = AtlasRequest(text, merge).apply {
            ner {
                nerList.forEach { name -> addByName(name) }
            }
        }
    }

    /**
     * Holds one top-level fragment per selection call, in call order. Duplicates are kept, and
     * nothing here joins or clears the list.
     */
    val fields = arrayListOf<String>()

    /**
     * A var, so callers may replace the whole object as well as set its flags.
     */
    var preprocessors = Preprocessors()

    /**
     * Property initializers run during construction, so this block is ready before any factory's
     * apply block reads it. It selects every DepFields member, in this order.
     */
    private val fullDep: DepFields.() -> Unit = {
        source()
        sourceBase()
        sourceIndex()
        sourcePos()
        sourceTag()
        target()
        targetBase()
        targetIndex()
        targetPos()
        targetTag()
        relation()
        rawRelation()
        main()
        modifier()
        parenthesized()
    }

    /**
     * Each nested relation group selects only lemma and base. labels is a plain name with no
     * subgroup.
     */
    private val fullLex: LexFields.() -> Unit = {
        lemma()
        base()
        pos()
        flexions {
            lemma()
            base()
        }
        synonyms {
            lemma()
            base()
        }
        hyperonyms {
            lemma()
            base()
        }
        meronyms {
            lemma()
            base()
        }
        parts {
            lemma()
            base()
        }
        labels()
        abbreviations {
            lemma()
            base()
        }
        causations {
            lemma()
            base()
        }
        collocations {
            lemma()
            base()
        }
    }

    fun txt() = fields.add("txt")
    fun raw() = fields.add("raw")
    fun cls() = fields.add("cls")
    /**
     * The qualifier is placed inside the quotes exactly as given, with no escaping. For example,
     * "x" becomes cls(qualifier:"x").
     */
    fun cls(qualifier: String) = fields.add("cls(qualifier:\"$qualifier\")")
    /**
     * Builds a fresh LexFields, applies config to it and renders it. For example, lex { lemma();
     * pos() } appends "lex { lemma pos }". An empty selection appends "" through wrap.
     */
    fun lex(config: LexFields.() -> Unit) = fields.add(wrap("lex", LexFields().apply(config).toString()))
    fun dep(config: DepFields.() -> Unit) = fields.add(wrap("dep", DepFields().apply(config).toString()))
    fun ner(config: NerFields.() -> Unit) = fields.add(wrap("ner", NerFields().apply(config).toString()))
    /**
     * Default lexical selection in the order lemma, pos, base, giving "lex { lemma pos base }".
     */
    fun lex() = lex {
        lemma()
        pos()
        base()
    }
    /**
     * Default dependency selection. It has no tags, rawRelation, main, modifier or parenthesized,
     * which only fullDep or a custom block add.
     */
    fun dep() = dep {
        source()
        sourceIndex()
        sourcePos()
        sourceBase()
        target()
        targetIndex()
        targetPos()
        targetBase()
        relation()
    }

    /**
     * A blank body yields "" rather than "prefix {  }". This check applies only to the lex, dep
     * and ner groups.
     */
    private fun wrap(prefix: String, str: String): String =
        if (str.isNotBlank()) "${prefix} { $str }" else ""

    class Preprocessors {
        /**
         * Both flags default to false. Nothing in this file reads them.
         */
        var addPunctuation = false
        var removeSignature = false
    }

    /**
     * add returns Boolean, so every selector here returns true. Each nested group renders a new
     * LexFields, so flexions { lemma(); base() } adds "flexions { lemma base }". An empty block
     * still adds "flexions {  }", because these groups do not pass through wrap.
     */
    class LexFields: ArrayList<String>() {
        fun lemma() = add("lemma")
        fun pos() = add("pos")
        fun base() = add("base")
        fun flexions(config: LexFields.() -> Unit) = add("flexions { ${LexFields().apply(config)} }")
        fun synonyms(config: LexFields.() -> Unit) = add("synonyms { ${LexFields().apply(config)} }")
        fun collocations(config: LexFields.() -> Unit) = add("collocations { ${LexFields().apply(config)} }")
        fun hyperonyms(config: LexFields.() -> Unit) = add("hyperonyms { ${LexFields().apply(config)} }")
        fun meronyms(config: LexFields.() -> Unit) = add("meronyms { ${LexFields().apply(config)} }")
        fun parts(config: LexFields.() -> Unit) = add("parts { ${LexFields().apply(config)} }")
        fun abbreviations(config: LexFields.() -> Unit) = add("abbreviations { ${LexFields().apply(config)} }")
        fun causations(config: LexFields.() -> Unit) = add("causations { ${LexFields().apply(config)} }")
        fun labels() = add("labels")

        /**
         * Replaces ArrayList's "[a, b]" rendering with space-separated names, which is what the
         * enclosing string templates depend on.
         */
        override fun toString() = joinToString(" ")
    }

    class DepFields: ArrayList<String>() {
        fun sourcePos() = add("sourcePos")
        fun targetPos() = add("targetPos")
        fun sourceTag() = add("sourceTag")
        fun targetTag() = add("targetTag")
        fun sourceIndex() = add("sourceIndex")
        fun targetIndex() = add("targetIndex")
        fun sourceBase() = add("sourceBase")
        fun targetBase() = add("targetBase")
        fun main() = add("main")
        fun modifier() = add("modifier")
        fun parenthesized() = add("parenthesized")
        fun source() = add("source")
        fun target() = add("target")
        fun relation() = add("relation")
        fun rawRelation() = add("rawRelation")

        override fun toString() = joinToString(" ")
    }

    /**
     * Each entity method stores that builder's complete rendered fragment, such as "location {
     * name type negation }". So this list's own toString only needs to join the fragments with
     * spaces.
     */
    class NerFields: ArrayList<String>() {
        fun datetime(config: DatetimeFields.() -> Unit) = add(DatetimeFields().apply(config).toString())
        /**
         * These four entities take no config and always add a fixed set of subfields.
         */
        fun bool() = add("bool { value negation }")
        fun email() = add("email { lemma negation }")
        fun url() = add("url { lemma negation }")
        fun flightcode() = add("flightcode { code negation }")
        fun duration(config: DurationFields.() -> Unit) = add(DurationFields().apply(config).toString())
        fun location(config: LocationFields.() -> Unit) = add(LocationFields().apply(config).toString())
        fun organization(config: OrganizationFields.() -> Unit) = add(OrganizationFields().apply(config).toString())
        fun accommodation(config: AccommodationFields.() -> Unit) = add(AccommodationFields().apply(config).toString())
        fun person(config: PersonFields.() -> Unit) = add(PersonFields().apply(config).toString())
        fun price(config: PriceFields.() -> Unit) = add(PriceFields().apply(config).toString())
        @Deprecated("will be removed in a future release, use person instead")
        fun age() = add(AgeFields().apply {
            age()
            negation()
        }.toString())
        /**
         * The qualifier goes into the rendered header of the fragment. See CustomFields.toString.
         */
        fun custom(qualifier: String, config: CustomFields.() -> Unit) = add(CustomFields(
            qualifier
        ).apply(config).toString())

        /**
         * The no-argument overloads supply default subfields. None of them selects indices, which
         * is available only through a config block.
         */
        fun datetime() = datetime {
            date()
            date1()
            date2()
            negation()
            fuzzy()
        }
        fun duration() = duration {
            amount()
            amountMin()
            amountMax()
            negation()
            unit()
        }
        fun location() = location {
            name()
            type()
            negation()
        }
        fun organization() = organization {
            name()
            type()
            negation()
        }
        fun accommodation() = accommodation {
            name()
            type()
            negation()
            amount()
        }
        fun person() = person {
            isAdult()
            age()
            negation()
            name()
        }
        fun price() = price {
            amount()
            amountMin()
            amountMax()
            currency()
            negation()
            priceCategory()
            sensibility()
            scope()
        }

        /**
         * Uses a run of independent, case-sensitive equality checks, so at most one branch fires
         * for a given name. For example, "Person" or "" adds nothing. "age" routes to the
         * deprecated age().
         */
        fun addByName(name: String) {
            if(name == "datetime") datetime()
            if(name == "duration") duration()
            if(name == "location") location()
            if(name == "organization") organization()
            if(name == "accommodation") accommodation()
            if(name == "person") person()
            if(name == "price") price()
            if(name == "age") age()
            if(name == "bool") bool()
            if(name == "email") email()
            if(name == "url") url()
            if(name == "flightcode") flightcode()
        }

        override fun toString() = joinToString(" ")
    }

    class DatetimeFields: ArrayList<String>() {
        fun date() = add("date")
        fun date1() = add("date1")
        fun date2() = add("date2")
        fun negation() = add("negation")
        fun fuzzy() = add("fuzzy")
        fun indices() = add("indices")

        /**
         * Wraps its own fields in the entity name, so datetime {} with an empty block still adds
         * "datetime {  }".
         */
        override fun toString() = "datetime { ${joinToString(" ")} }"
    }

    class DurationFields: ArrayList<String>() {
        fun amount() = add("amount")
        fun amountMin() = add("amountMin")
        fun amountMax() = add("amountMax")
        fun unit() = add("unit")
        fun negation() = add("negation")
        fun indices() = add("indices")

        /**
         * Same self-wrapping rendering as DatetimeFields, under the name duration.
         */
        override fun toString() = "duration { ${joinToString(" ")} }"
    }

    class LocationFields: ArrayList<String>() {
        fun name() = add("name")
        fun type() = add("type")
        fun negation() = add("negation")
        fun indices() = add("indices")

        /**
         * Renders as location { ... } around the selected names.
         */
        override fun toString() = "location { ${joinToString(" ")} }"
    }

    class OrganizationFields: ArrayList<String>() {
        fun name() = add("name")
        fun type() = add("type")
        fun negation() = add("negation")
        fun indices() = add("indices")

        /**
         * Renders as organization { ... } around the selected names.
         */
        override fun toString() = "organization { ${joinToString(" ")} }"
    }

    class AccommodationFields: ArrayList<String>() {
        fun name() = add("name")
        fun type() = add("type")
        fun amount() = add("amount")
        fun negation() = add("negation")
        fun indices() = add("indices")

        /**
         * Renders as accommodation { ... } around the selected names.
         */
        override fun toString() = "accommodation { ${joinToString(" ")} }"
    }

    class PersonFields: ArrayList<String>() {
        fun name() = add("name")
        fun isAdult() = add("isAdult")
        fun age() = add("age")
        fun negation() = add("negation")
        fun indices() = add("indices")

        /**
         * Renders as person { ... }. The default person() selects isAdult, age, negation and name.
         */
        override fun toString() = "person { ${joinToString(" ")} }"
    }

    class PriceFields: ArrayList<String>() {
        fun amount() = add("amount")
        fun amountMin() = add("amountMin")
        fun amountMax() = add("amountMax")
        fun currency() = add("currency")
        fun negation() = add("negation")
        fun priceCategory() = add("priceCategory")
        fun sensibility() = add("sensibility")
        fun scope() = add("scope")

        /**
         * Renders as price { ... }. The default price() selects all eight members in declaration
         * order, except that negation comes after currency.
         */
        override fun toString() = "price { ${joinToString(" ")} }"
    }

    class AgeFields: ArrayList<String>() {
        fun age() = add("age")
        fun negation() = add("negation")

        /**
         * Used only by NerFields.age(), which always produces "age { age negation }".
         */
        override fun toString() = "age { ${joinToString(" ")} }"
    }

    class CustomFields(private val qualifier: String): ArrayList<String>() {
        fun data() = add("data")
        fun indices() = add("indices")
        fun negation() = add("negation")

        /**
         * The qualifier is inserted between quotes without escaping. For example, qualifier q with
         * data() renders as custom(qualifier: "q") { data }.
         */
        override fun toString() = "custom(qualifier: \"$qualifier\") { ${joinToString(" ")} }"
    }
}
