// Stand-in for the maker's search server and its client: runs the search service in-process on a
// Lucene index in the folder that the config context names (search component, search:index-directory).
package com.lansadex.openkernel.impl.search;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.exceptions.OpenSearchConvertException;
import com.lansadex.openkernel.exceptions.OpenSearchException;
import com.lansadex.openkernel.exceptions.OpenSearchIOException;
import com.lansadex.openkernel.exceptions.OpenSearchSyntaxException;
import com.lansadex.openkernel.exceptions.OpenSearchTokenizerException;
import com.lansadex.openkernel.factory.OKConfigFactory;
import com.lansadex.openkernel.search.*;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.document.*;
import org.apache.lucene.index.*;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.*;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.automaton.ByteRunAutomaton;

public class SearchService implements ISearchService {
    private static final String SEARCH_COMPONENT = "http://www.lansadex.com/config/component/types/search";
    private static final Analyzer ANALYZER = new StandardAnalyzer();
    private static final String SEP = "\u0001";
    /** Every indexed document (not best-bet mappings) carries this term; NOT and "*" start from it. */
    private static final Query ALL_DOCS = new TermQuery(new Term("@doc", "1"));
    private static SearchService ms_instance;

    private final Path m_indexPath;
    private final String m_docToTextCommand;
    private final long m_started = System.currentTimeMillis();
    private final List<String> m_errors = new ArrayList<>();
    private volatile int m_maxExternalBytes = 1000000;
    private Directory m_dir;
    private IndexWriter m_writer;
    private SearcherManager m_searchers;

    private SearchService(Path indexPath, String docToTextCommand) {
        m_indexPath = indexPath;
        m_docToTextCommand = docToTextCommand == null ? "" : docToTextCommand.trim();
    }

    /** The index folder is the search:index-directory setting of the context OKConfigFactory read last. */
    public static synchronized void Init(String languagesDir, String docToTextCommand, boolean initialize,
                                         String logName, boolean restrictedToLocalHost) {
        IOKContext context = OKConfigFactory.getCurrentInstance();
        if (context == null)
            throw new OpenSearchException("No config context has been read, so the search index folder is unknown");
        String dir = context.getComponentByType(SEARCH_COMPONENT).getSetting("search:index-directory").getStringValue();
        File folder = new File(dir);
        if (!folder.isAbsolute())
            folder = new File(context.getConfigFolder(), dir);
        Path path = folder.toPath().toAbsolutePath().normalize();
        if (ms_instance != null && ms_instance.m_indexPath.equals(path))
            return;
        ShutDown();
        ms_instance = new SearchService(path, docToTextCommand);
    }

    public static synchronized ISearchService GetInstance() {
        return ms_instance;
    }

    public static synchronized void ShutDown() {
        if (ms_instance != null)
            ms_instance.Close();
        ms_instance = null;
    }

    // ---- the index ----

    private synchronized void Close() {
        try {
            if (m_searchers != null) m_searchers.close();
            if (m_writer != null) m_writer.close();
            if (m_dir != null) m_dir.close();
        } catch (IOException e) {
            Failure("Closing the search index failed", e);
        }
        m_searchers = null;
        m_writer = null;
        m_dir = null;
    }

    private OpenSearchIOException Failure(String message, Exception e) {
        String text = message + " (" + m_indexPath + "): " + e;
        synchronized (m_errors) {
            m_errors.add(text);
        }
        return new OpenSearchIOException(text, e);
    }

    private synchronized Directory Dir() throws IOException {
        if (m_dir == null)
            m_dir = FSDirectory.open(m_indexPath);
        return m_dir;
    }

    private synchronized IndexWriter Writer() {
        if (m_writer == null) {
            try {
                m_writer = new IndexWriter(Dir(), new IndexWriterConfig(ANALYZER));
                m_writer.commit();
            } catch (IOException | RuntimeException e) {
                throw Failure("Cannot open the search index for writing", e);
            }
        }
        return m_writer;
    }

    private synchronized SearcherManager Searchers() {
        if (m_searchers == null) {
            try {
                if (!DirectoryReader.indexExists(Dir()))
                    Writer();
                m_searchers = new SearcherManager(Dir(), null);
            } catch (IOException | RuntimeException e) {
                throw Failure("Cannot open the search index", e);
            }
        }
        return m_searchers;
    }

    private IndexSearcher Acquire() {
        SearcherManager searchers = Searchers();
        try {
            searchers.maybeRefreshBlocking();
            return searchers.acquire();
        } catch (IOException | RuntimeException e) {
            throw Failure("Cannot read the search index", e);
        }
    }

    private void Release(IndexSearcher searcher) {
        try {
            Searchers().release(searcher);
        } catch (IOException e) {
            throw Failure("Cannot release a searcher", e);
        }
    }

    /** Commits the writer; the commit generation is the transaction ID. */
    private synchronized Tid Commit() throws IOException {
        Writer().commit();
        return new Tid(SegmentInfos.readLatestCommit(Dir()).getGeneration());
    }

    private static String Key(String type, String id) {
        return type + SEP + id;
    }

    private static String Normalize(String text) {
        return text.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    private static final class Tok {
        final String m_term;
        final int m_start, m_end;

        Tok(String term, int start, int end) {
            m_term = term;
            m_start = start;
            m_end = end;
        }
    }

    private static List<Tok> Tokens(String field, String text) {
        List<Tok> tokens = new ArrayList<>();
        try (TokenStream ts = ANALYZER.tokenStream(field, text)) {
            CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
            OffsetAttribute offset = ts.addAttribute(OffsetAttribute.class);
            ts.reset();
            while (ts.incrementToken())
                tokens.add(new Tok(term.toString(), offset.startOffset(), offset.endOffset()));
            ts.end();
        } catch (IOException e) {
            throw new OpenSearchTokenizerException("Cannot tokenize field " + field, e);
        }
        return tokens;
    }

    private static IXPEnumerator Enum(Collection<?> items) {
        XPArrayList list = new XPArrayList();
        for (Object item : items)
            list.Add(item);
        return list.GetEnumerator();
    }

    /** The text of a file for AddExternalTokens: the document-to-text command's output, else the file if it is text. */
    private String ExternalText(String path) throws IOException {
        byte[] bytes;
        if (!m_docToTextCommand.isEmpty()) {
            List<String> command = new ArrayList<>(Arrays.asList(m_docToTextCommand.split("\\s+")));
            command.add(path);
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (InputStream in = process.getInputStream()) {
                bytes = in.readNBytes(m_maxExternalBytes);
            } finally {
                process.destroy();
            }
        } else {
            try (InputStream in = Files.newInputStream(Path.of(path))) {
                bytes = in.readNBytes(m_maxExternalBytes);
            }
            for (int i = 0; i < Math.min(bytes.length, 4096); i++)
                if (bytes[i] == 0)
                    throw new IOException("not a text file and no document-to-text command is set: " + path);
        }
        String text = new String(bytes, StandardCharsets.UTF_8);
        return text.stripLeading().startsWith("<") ? text.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>|<[^>]*>", " ") : text;
    }

    // ---- documents ----

    private static final class Fld {
        final String m_name;
        String m_text, m_path;
        Double m_num;

        Fld(String name) {
            m_name = name;
        }
    }

    private final class Doc implements ISearchDoc, ISearchBestBetDoc {
        final String m_id, m_type;
        final Map<String, Fld> m_fields = new LinkedHashMap<>();
        final Map<String, String> m_summaries = new HashMap<>();
        final List<String> m_targets = new ArrayList<>();
        String m_lang;
        String[] m_tags = new String[0];
        int m_luceneId = -1;
        KwicSet m_kwics;

        Doc(String id, String type) {
            m_id = id;
            m_type = type;
        }

        private Fld Field(String name) {
            return m_fields.computeIfAbsent(name, Fld::new);
        }

        /** The field's text, reading an external file on first use. */
        String Text(Fld f) throws IOException {
            if (f.m_text == null && f.m_path != null)
                f.m_text = ExternalText(f.m_path);
            return f.m_text;
        }

        public String GetId() { return m_id; }
        public String GetType() { return m_type; }
        public String GetKeyField() { return m_id; }
        public String[] GetTags() { return m_tags; }

        public void AddTokens(String field, String text) {
            AddTokens(field, text, null);
        }

        public void AddTokens(String field, String text, String language) {
            if (text == null) return;
            Fld f = Field(field);
            f.m_text = f.m_text == null ? text : f.m_text + " " + text;
        }

        public void AddPhrase(String field, String text, String language) {
            AddTokens(field, text, language);
        }

        public void AppendPhrase(String field, String text) {
            AddTokens(field, text, null);
        }

        public void AddExternalTokens(String field, String path, String language) {
            Fld f = Field(field);
            f.m_path = path;
            f.m_text = null;
        }

        public void SetFloatNumericField(String field, float value) {
            Field(field).m_num = (double) value;
        }

        public void SetInt32NumericField(String field, int value) {
            Field(field).m_num = (double) value;
        }

        public boolean FieldExists(String field) {
            return m_fields.containsKey(field) || field.equals("@id") || field.equals("@type");
        }

        public String GetField(String field) {
            if (field.equals("@id")) return m_id;
            if (field.equals("@type")) return m_type;
            Fld f = m_fields.get(field);
            if (f == null) return null;
            if (f.m_text == null && f.m_num != null)
                return f.m_num == Math.rint(f.m_num) ? Long.toString(f.m_num.longValue()) : f.m_num.toString();
            return f.m_text;
        }

        public boolean FieldIsNumeric(String field) {
            Fld f = m_fields.get(field);
            return f != null && f.m_num != null;
        }

        /** 0 when the field holds no number. */
        public float GetNumericField(String field) {
            return FieldIsNumeric(field) ? m_fields.get(field).m_num.floatValue() : 0f;
        }

        public int GetInt32NumericField(String field) {
            return FieldIsNumeric(field) ? m_fields.get(field).m_num.intValue() : 0;
        }

        public void Summarize(String summaryField, String sourceField, int numTokens) {
            Fld f = m_fields.get(sourceField);
            if (f == null)
                throw new OpenSearchTokenizerException("No field " + sourceField + " to summarize");
            String text;
            try {
                text = Text(f);
            } catch (IOException e) {
                throw new OpenSearchTokenizerException("Cannot read the text of field " + sourceField, e);
            }
            String[] words = text.trim().split("\\s+");
            int n = numTokens > 0 ? numTokens : 50;
            m_summaries.put(sourceField, String.join(" ", Arrays.copyOf(words, Math.min(n, words.length))));
        }

        public String GetSummary(String sourceField) {
            return m_summaries.getOrDefault(sourceField, "");
        }

        public void AddBestBetTarget(String id, String type, int rating) {
            m_targets.add(rating + SEP + type + SEP + id);
        }
    }

    private final class DocSet implements ISearchMappingDocSet {
        final List<Doc> m_docs = new ArrayList<>();

        public ISearchDoc Add(String id, String type) {
            Doc doc = new Doc(id, type);
            m_docs.add(doc);
            return doc;
        }

        public ISearchBestBetDoc AddBestBetDoc(String trigger, String namespace, String language) {
            Doc doc = new Doc(trigger, namespace);
            doc.m_lang = language;
            m_docs.add(doc);
            return doc;
        }

        public int Size() { return m_docs.size(); }
        public IXPEnumerator GetEnumerator() { return Enum(m_docs); }
        public void Clear() { m_docs.clear(); }
    }

    /** The Lucene document of d; documents whose external text cannot be read go to failed (indexed without it). */
    private Document ToLucene(Doc d, List<ISearchDoc> failed) {
        Document doc = new Document();
        doc.add(new StringField("@doc", "1", Field.Store.NO));
        doc.add(new StringField("@key", Key(d.m_type, d.m_id), Field.Store.NO));
        doc.add(new StringField("@id", d.m_id, Field.Store.YES));
        doc.add(new StringField("@type", d.m_type, Field.Store.YES));
        for (Fld f : d.m_fields.values()) {
            String text;
            try {
                text = d.Text(f);
            } catch (IOException e) {
                if (!failed.contains(d))
                    failed.add(d);
                continue;
            }
            doc.add(new StringField("@fields", f.m_name, Field.Store.NO));
            if (f.m_num != null) {
                doc.add(new DoublePoint("#" + f.m_name, f.m_num));
                doc.add(new StoredField("n:" + f.m_name, f.m_num));
            }
            if (text != null) {
                doc.add(new TextField(f.m_name, text, Field.Store.NO));
                if (text.length() < 8000)
                    doc.add(new StringField(f.m_name + "=", Normalize(text), Field.Store.NO));
                // without a configured "ptsearch" field alias, the portal's properties (PT<id>) are searched
                if (f.m_name.matches("PT\\d+(_.*)?"))
                    doc.add(new TextField("ptsearch", text, Field.Store.NO));
                doc.add(new StoredField("t:" + f.m_name, text));
            }
        }
        return doc;
    }

    private Doc FromLucene(Document stored, int luceneId) {
        Doc d = new Doc(stored.get("@id"), stored.get("@type"));
        d.m_luceneId = luceneId;
        for (IndexableField f : stored) {
            String name = f.name();
            if (name.startsWith("t:")) d.Field(name.substring(2)).m_text = f.stringValue();
            else if (name.startsWith("n:")) d.Field(name.substring(2)).m_num = f.numericValue().doubleValue();
        }
        return d;
    }

    // ---- connections ----

    private static final class Connection implements ISearchConnection, ISearchPooledConnectionFactory {
        private String m_host;
        private int m_port;

        Connection(String host, int port) {
            m_host = host;
            m_port = port;
        }

        public void AddServer(String host, int port) {
            m_host = host;
            m_port = port;
        }

        public ISearchConnection GetConnection() { return new Connection(m_host, m_port); }
        public String GetHostName() { return m_host; }
        public int GetPort() { return m_port; }
        /** The service runs in-process: there is no socket to time out or close. */
        public void SetSoTimeout(int millis) { }
        public void Close() { }
    }

    public void SetSearchableTimeout(int seconds) {
        // index requests commit before they return, so documents are searchable at once
    }

    public void SetMaxExternalFieldBytes(int maxBytes) {
        m_maxExternalBytes = maxBytes;
    }

    public ISearchPooledConnectionFactory GetClusterFailoverConFactory() {
        return new Connection(null, 0);
    }

    public ISearchConnectionFactory GetSingleHostConFactory(String host, int port) {
        return new Connection(host, port);
    }

    // ---- queries ----

    private enum Kind { AND, OR, TAGGED, NOT, TERM, ENTIRE, FIELDNAME, KEY, SEARCHBOX, FALLBACK, BESTBET, SPELL, THESAURUS, RANGE, PROFILE }

    /** What a query tree is turned into Lucene with: the index (null only for GetQueryString) and the request's alias. */
    private static final class Ctx {
        final IndexSearcher m_searcher;
        final String m_alias;
        final Map<String, Float> m_aliasFields;
        final List<String> m_tags = new ArrayList<>();
        final List<Query> m_tagQueries = new ArrayList<>();
        final List<ISearchSpellingCorrection> m_corrections = new ArrayList<>();
        boolean m_spell;

        Ctx(IndexSearcher searcher, String alias, Map<String, Float> aliasFields) {
            m_searcher = searcher;
            m_alias = alias;
            m_aliasFields = aliasFields;
        }

        Map<String, Float> Fields(String field) {
            return field.equals(m_alias) && !m_aliasFields.isEmpty() ? m_aliasFields : Map.of(field, 1f);
        }
    }

    private final class Node implements ISearchBooleanQuery, ISearchTaggedOrQuery, ISearchSearchBoxQuery, ISearchProfileQuery {
        final Kind m_kind;
        final String m_field, m_text, m_extra;
        final List<Node> m_clauses = new ArrayList<>();
        final List<String> m_tags = new ArrayList<>();
        double m_low = Double.NEGATIVE_INFINITY, m_high = Double.POSITIVE_INFINITY;
        float m_weight = 1f;
        int m_parseMode;
        String m_orderBy;
        boolean m_ascending;

        Node(Kind kind, String field, String text, String extra) {
            m_kind = kind;
            m_field = field;
            m_text = text;
            m_extra = extra;
        }

        Node(Kind kind, ISearchQuery clause) {
            this(kind, null, null, null);
            AddClause(clause);
        }

        public void AddClause(ISearchQuery clause) { AddClause(clause, null); }

        public void AddClause(ISearchQuery clause, String tag) {
            m_clauses.add((Node) clause);
            m_tags.add(tag);
        }

        public void SetWeight(float weight) { m_weight = weight; }
        public void SetScoringMethod(int method) { /* relevance (3) is the only scoring there is */ }
        public int GetParseMode() { return m_parseMode; }
        public void SetParseMode(int mode) { m_parseMode = mode; }

        public void SetOrderBy(String numericField, boolean ascending) {
            m_orderBy = numericField;
            m_ascending = ascending;
        }

        public String GetQueryString() {
            return ToLucene(new Ctx(null, null, Map.of())).toString();
        }

        Query ToLucene(Ctx c) {
            Query q = Build(c);
            return m_weight == 1f ? q : new BoostQuery(q, m_weight);
        }

        private Query Build(Ctx c) {
            switch (m_kind) {
            case AND:
                if (m_clauses.isEmpty()) return ALL_DOCS;
                BooleanQuery.Builder and = new BooleanQuery.Builder();
                for (Node n : m_clauses) and.add(n.ToLucene(c), BooleanClause.Occur.MUST);
                return and.build();
            case OR: case TAGGED: case PROFILE:
                BooleanQuery.Builder or = new BooleanQuery.Builder();
                for (int i = 0; i < m_clauses.size(); i++) {
                    Query q = m_clauses.get(i).ToLucene(c);
                    if (m_tags.get(i) != null) {
                        c.m_tags.add(m_tags.get(i));
                        c.m_tagQueries.add(q);
                    }
                    or.add(q, BooleanClause.Occur.SHOULD);
                }
                return or.build();
            case NOT:
                return new BooleanQuery.Builder().add(ALL_DOCS, BooleanClause.Occur.MUST)
                        .add(m_clauses.get(0).ToLucene(c), BooleanClause.Occur.MUST_NOT).build();
            case SPELL: case THESAURUS: {
                // no thesaurus is installed, so a thesaurus query finds what its clause finds
                boolean spell = c.m_spell;
                c.m_spell = spell || m_kind == Kind.SPELL;
                Query q = m_clauses.get(0).ToLucene(c);
                c.m_spell = spell;
                return q;
            }
            case TERM:
                if (m_field.startsWith("@")) return new TermQuery(new Term(m_field, m_text));
                BooleanQuery.Builder any = new BooleanQuery.Builder();
                for (Map.Entry<String, Float> f : c.Fields(m_field).entrySet()) {
                    BooleanQuery.Builder all = new BooleanQuery.Builder();
                    for (Tok t : Tokens(f.getKey(), m_text))
                        all.add(new TermQuery(new Term(f.getKey(), t.m_term)), BooleanClause.Occur.MUST);
                    any.add(new BoostQuery(all.build(), f.getValue()), BooleanClause.Occur.SHOULD);
                }
                return any.build();
            case ENTIRE:
                BooleanQuery.Builder whole = new BooleanQuery.Builder();
                for (Map.Entry<String, Float> f : c.Fields(m_field).entrySet())
                    whole.add(new BoostQuery(new TermQuery(new Term(f.getKey() + "=", Normalize(m_text))), f.getValue()), BooleanClause.Occur.SHOULD);
                return whole.build();
            case FIELDNAME:
                return new TermQuery(new Term("@fields", m_field));
            case KEY:
                return new TermQuery(new Term("@key", Key(m_extra, m_field)));
            case RANGE:
                return DoublePoint.newRangeQuery("#" + m_field, m_low, m_high);
            case SEARCHBOX:
                return SearchBox(c);
            case FALLBACK: {
                // the words as a phrase rank first, then all of the words, then any of them
                String text = QueryParser.escape(m_text.replace("\"", " ").trim()).replaceAll("\\b(AND|OR|NOT)\\b", "\\\\$1");
                return new BooleanQuery.Builder()
                        .add(new BoostQuery(Parse(c, "\"" + text + "\"", QueryParser.Operator.AND), 4f), BooleanClause.Occur.SHOULD)
                        .add(new BoostQuery(Parse(c, text, QueryParser.Operator.AND), 2f), BooleanClause.Occur.SHOULD)
                        .add(Parse(c, text, QueryParser.Operator.OR), BooleanClause.Occur.SHOULD).build();
            }
            default: // BESTBET
                return BestBets(c, m_text, m_extra);
            }
        }

        private Query SearchBox(Ctx c) {
            String text = m_text.trim();
            if (text.equals("*"))
                return ALL_DOCS;
            if (m_parseMode == 2)
                text = QueryParser.escape(text).replaceAll("\\b(AND|OR|NOT)\\b", "\\\\$1");
            else
                CheckSyntax(text);
            if (c.m_spell && c.m_searcher != null)
                text = Correct(c, text);
            return Parse(c, text, m_parseMode == 1 ? QueryParser.Operator.OR : QueryParser.Operator.AND);
        }

        private Query Parse(Ctx c, String text, QueryParser.Operator operator) {
            Map<String, Float> fields = c.Fields(m_field);
            MultiFieldQueryParser parser = new MultiFieldQueryParser(fields.keySet().toArray(new String[0]), ANALYZER, fields);
            parser.setDefaultOperator(operator);
            parser.setAllowLeadingWildcard(true);
            try {
                Query q = parser.parse(text);
                // a query of only excluded words finds every document without them
                if (q instanceof BooleanQuery && !((BooleanQuery) q).clauses().isEmpty()
                        && ((BooleanQuery) q).clauses().stream().allMatch(cl -> cl.getOccur() == BooleanClause.Occur.MUST_NOT)) {
                    BooleanQuery.Builder all = new BooleanQuery.Builder().add(ALL_DOCS, BooleanClause.Occur.MUST);
                    ((BooleanQuery) q).clauses().forEach(all::add);
                    q = all.build();
                }
                return q;
            } catch (ParseException | RuntimeException e) {
                throw new OpenSearchSyntaxException("Syntax error in query \"" + m_text + "\": " + e.getMessage(), e);
            }
        }

        /** Replaces words that no document of the fields holds by the most frequent word within two edits. */
        private String Correct(Ctx c, String text) {
            IndexReader reader = c.m_searcher.getIndexReader();
            Matcher m = Pattern.compile("\"[^\"]*\"|[^\\s()\"]+|\\S").matcher(text);
            StringBuilder out = new StringBuilder();
            try {
                while (m.find()) {
                    String word = m.group();
                    String best = null;
                    int bestFreq = 0;
                    if (word.length() > 2 && word.matches("\\p{L}[\\p{L}\\p{N}]*") && !word.matches("AND|OR|NOT")) {
                        String term = word.toLowerCase(Locale.ROOT);
                        boolean known = false;
                        for (String field : c.Fields(m_field).keySet())
                            known |= reader.docFreq(new Term(field, term)) > 0;
                        for (String field : c.Fields(m_field).keySet()) {
                            Terms terms = known ? null : MultiTerms.getTerms(reader, field);
                            if (terms == null) continue;
                            TermsEnum candidates = new FuzzyQuery(new Term(field, term), term.length() < 5 ? 1 : 2).getTermsEnum(terms);
                            for (BytesRef b = candidates.next(); b != null; b = candidates.next())
                                if (candidates.docFreq() > bestFreq) {
                                    best = b.utf8ToString();
                                    bestFreq = candidates.docFreq();
                                }
                        }
                    }
                    m.appendReplacement(out, Matcher.quoteReplacement(best == null ? word : best));
                    if (best != null)
                        c.m_corrections.add(new Spelling(word, best, bestFreq));
                }
            } catch (IOException e) {
                throw Failure("Cannot read the search index", e);
            }
            return m.appendTail(out).toString();
        }
    }

    private static void CheckSyntax(String text) {
        if (text.isEmpty())
            throw new OpenSearchSyntaxException("Empty query");
        Matcher m = Pattern.compile("\"[^\"]*\"?|[()]|[^\\s()\"]+").matcher(text);
        int depth = 0;
        boolean previousIsOperator = false, atStart = true;
        while (m.find()) {
            String t = m.group();
            boolean operator = t.equals("AND") || t.equals("OR") || t.equals("NOT");
            if (t.equals("(")) depth++;
            if (t.equals(")") && --depth < 0)
                throw new OpenSearchSyntaxException("Syntax error: too many right parentheses in \"" + text + "\"");
            if (operator && previousIsOperator && !t.equals("NOT"))
                throw new OpenSearchSyntaxException("Query contains two operators in a row: \"" + text + "\"");
            if (operator && atStart && !t.equals("NOT"))
                throw new OpenSearchSyntaxException("Query starts with an inappropriate operator: \"" + text + "\"");
            previousIsOperator = operator;
            atStart = t.equals("(");
        }
        if (previousIsOperator)
            throw new OpenSearchSyntaxException("Query ends with an operator: \"" + text + "\"");
    }

    private static String BestBetKey(String namespace, String trigger) {
        return namespace + SEP + trigger.trim().toLowerCase(Locale.ROOT);
    }

    /** The targets of the trigger's mappings, each ranked by its rating. */
    private Query BestBets(Ctx c, String trigger, String namespace) {
        Term key = new Term("@bb", BestBetKey(namespace, trigger));
        if (c.m_searcher == null)
            return new TermQuery(key);
        BooleanQuery.Builder targets = new BooleanQuery.Builder();
        try {
            StoredFields stored = c.m_searcher.storedFields();
            for (ScoreDoc hit : c.m_searcher.search(new TermQuery(key), 100).scoreDocs)
                for (String target : stored.document(hit.doc).getValues("bt")) {
                    String[] parts = target.split(SEP, 3);
                    Query q = new ConstantScoreQuery(new TermQuery(new Term("@key", Key(parts[1], parts[2]))));
                    targets.add(new BoostQuery(q, Float.parseFloat(parts[0])), BooleanClause.Occur.SHOULD);
                }
        } catch (IOException e) {
            throw Failure("Cannot read the best bets", e);
        }
        return targets.build();
    }

    public ISearchBooleanQuery CreateAndQuery() { return new Node(Kind.AND, null, null, null); }
    public ISearchBooleanQuery CreateOrQuery() { return new Node(Kind.OR, null, null, null); }
    public ISearchTaggedOrQuery CreateTaggedOrQuery() { return new Node(Kind.TAGGED, null, null, null); }
    public ISearchProfileQuery CreateProfileQuery() { return new Node(Kind.PROFILE, null, null, null); }
    public ISearchQuery CreateNotQuery(ISearchQuery query) { return new Node(Kind.NOT, query); }
    public ISearchQuery CreateSpellCorrectedQuery(ISearchQuery query) { return new Node(Kind.SPELL, query); }
    public ISearchQuery CreateThesaurusQuery(ISearchQuery query) { return new Node(Kind.THESAURUS, query); }
    public ISearchQuery CreateTermQuery(String field, String value, String language) { return new Node(Kind.TERM, field, value, language); }
    public ISearchQuery CreateEntireFieldQuery(String field, String value, String language) { return new Node(Kind.ENTIRE, field, value, language); }
    public ISearchQuery CreateFieldNameQuery(String field) { return new Node(Kind.FIELDNAME, field, null, null); }
    public ISearchQuery CreateKeyQuery(String id, String type, String language) { return new Node(Kind.KEY, id, null, type); }
    public ISearchSearchBoxQuery CreateSearchBoxQuery(String text, String field, String language) { return new Node(Kind.SEARCHBOX, field, text, language); }
    public ISearchQuery CreateFallbackQuery(String text, String field, String language) { return new Node(Kind.FALLBACK, field, text, language); }
    public ISearchQuery CreateBestBetQuery(String trigger, String namespace) { return new Node(Kind.BESTBET, null, trigger, namespace); }

    public ISearchQuery CreateEqualsQuery(String field, double value) {
        return CreateRangeQuery(field, value, false, value, false);
    }

    public ISearchQuery CreateLessThanQuery(String field, double value, boolean inclusive) {
        return CreateRangeQuery(field, Double.NEGATIVE_INFINITY, false, value, !inclusive);
    }

    public ISearchQuery CreateGreaterThanQuery(String field, double value, boolean inclusive) {
        return CreateRangeQuery(field, value, !inclusive, Double.POSITIVE_INFINITY, false);
    }

    public ISearchQuery CreateRangeQuery(String field, double low, boolean lowExclusive, double high, boolean highExclusive) {
        Node n = new Node(Kind.RANGE, field, null, null);
        n.m_low = lowExclusive ? Math.nextUp(low) : low;
        n.m_high = highExclusive ? Math.nextDown(high) : high;
        return n;
    }

    // ---- query requests and their responses ----

    private final class Request implements ISearchQueryRequest, ISearchMappingQueryRequest {
        private final Node m_query;
        private final Map<String, Float> m_aliasFields = new LinkedHashMap<>();
        private final Set<String> m_resultFields = new LinkedHashSet<>(List.of("@id", "@type"));
        private final List<Analysis> m_analyses = new ArrayList<>();
        private String m_alias, m_lexField;
        private int m_first = 1, m_last = Integer.MAX_VALUE, m_timeout, m_kwicWindow, m_maxKwics, m_lexTokens;
        private boolean m_lexAscending;

        Request(ISearchQuery query) {
            m_query = (Node) query;
        }

        public void SetFieldAlias(String alias) { m_alias = alias; }
        public void AddFieldAliasEntry(String field, float weight) { m_aliasFields.put(field, weight); }

        public void AddResultField(String field) {
            m_resultFields.add("t:" + field);
            m_resultFields.add("n:" + field);
        }

        public void SetResultLowerBound(int first) { m_first = Math.max(1, first); }
        public void SetResultUpperBound(int last) { m_last = last; }
        public void SetServerTimeout(int seconds) { m_timeout = seconds; }
        public void ShowKWICs(int windowSize) { m_kwicWindow = windowSize; }
        public void SetMaxTermsPerField(int maxKWICs) { m_maxKwics = maxKWICs; }
        public void AddLogInfo(String key, String value) { /* the in-process service keeps no query log */ }
        public void AddAnalysis(ISearchGroupingAnalysis analysis) { m_analyses.add((Analysis) analysis); }
        public void Free() { }

        public void SetLexicographicalOrderBy(String field, String language, int numTokens, boolean ascending) {
            m_lexField = field;
            m_lexTokens = numTokens;
            m_lexAscending = ascending;
        }

        public ISearchQueryResponse Execute() {
            long started = System.currentTimeMillis();
            IndexSearcher shared = Acquire();
            try {
                IndexSearcher searcher = new IndexSearcher(shared.getIndexReader());
                if (m_timeout > 0)
                    searcher.setTimeout(new QueryTimeoutImpl(m_timeout * 1000L));
                Ctx c = new Ctx(searcher, m_alias, m_aliasFields);
                Query query = m_query.ToLucene(c);
                int maxDoc = Math.max(1, searcher.getIndexReader().maxDoc());
                List<ScoreDoc> hits = new ArrayList<>(Arrays.asList(searcher.search(query, maxDoc).scoreDocs));
                StoredFields stored = searcher.storedFields();
                if (m_query.m_orderBy != null || m_lexField != null)
                    Sort(hits, stored);
                Map<Integer, List<String>> tags = new HashMap<>();
                if (!c.m_tags.isEmpty())
                    OrderByTags(searcher, c, hits, tags);

                Response r = new Response();
                r.m_matches = hits.size();
                r.m_first = m_first;
                r.m_timedOut = searcher.timedOut();
                r.m_spelling = c.m_corrections.toArray(new ISearchSpellingCorrection[0]);
                Set<String> words = new HashSet<>();
                List<ByteRunAutomaton> patterns = new ArrayList<>();
                if (m_kwicWindow > 0)
                    query.visit(TermCollector(words, patterns));
                for (int i = m_first - 1; i < Math.min(hits.size(), m_last); i++) {
                    int id = hits.get(i).doc;
                    Doc d = FromLucene(m_kwicWindow > 0 ? stored.document(id) : stored.document(id, m_resultFields), id);
                    d.m_tags = tags.getOrDefault(id, List.of()).toArray(new String[0]);
                    if (m_kwicWindow > 0)
                        d.m_kwics = new KwicSet(d, m_kwicWindow, m_maxKwics, words, patterns);
                    r.m_docs.m_docs.add(d);
                }
                for (Analysis a : m_analyses)
                    a.Run(r, stored, hits);
                r.m_duration = System.currentTimeMillis() - started;
                return r;
            } catch (IOException e) {
                throw Failure("Cannot search the index", e);
            } finally {
                Release(shared);
            }
        }

        private void Sort(List<ScoreDoc> hits, StoredFields stored) throws IOException {
            boolean numeric = m_query.m_orderBy != null;
            String name = numeric ? "n:" + m_query.m_orderBy : "t:" + m_lexField;
            Map<Integer, Comparable<Object>> keys = new HashMap<>();
            for (ScoreDoc hit : hits) {
                IndexableField f = stored.document(hit.doc, Set.of(name)).getField(name);
                Object key = f == null ? null : numeric ? (Object) f.numericValue().doubleValue() : LexKey(f.stringValue());
                @SuppressWarnings("unchecked") Comparable<Object> k = (Comparable<Object>) key;
                keys.put(hit.doc, k);
            }
            Comparator<Comparable<Object>> order = Comparator.naturalOrder();
            if (!(numeric ? m_query.m_ascending : m_lexAscending))
                order = order.reversed();
            Comparator<Comparable<Object>> byKey = Comparator.nullsLast(order);
            hits.sort((a, b) -> byKey.compare(keys.get(a.doc), keys.get(b.doc)));
        }

        private String LexKey(String text) {
            List<String> words = new ArrayList<>();
            for (Tok t : Tokens(m_lexField, text))
                if (m_lexTokens <= 0 || words.size() < m_lexTokens)
                    words.add(t.m_term);
            return String.join(" ", words);
        }

        /** Hits of an earlier tagged clause come first, ranked by that clause; each hit gets the tags it matched. */
        private void OrderByTags(IndexSearcher searcher, Ctx c, List<ScoreDoc> hits, Map<Integer, List<String>> tags) throws IOException {
            Map<Integer, Integer> group = new HashMap<>();
            Map<Integer, Float> score = new HashMap<>();
            for (int i = 0; i < c.m_tags.size(); i++)
                for (ScoreDoc hit : searcher.search(c.m_tagQueries.get(i), Math.max(1, searcher.getIndexReader().maxDoc())).scoreDocs) {
                    tags.computeIfAbsent(hit.doc, k -> new ArrayList<>()).add(c.m_tags.get(i));
                    if (group.putIfAbsent(hit.doc, i) == null)
                        score.put(hit.doc, hit.score);
                }
            hits.sort(Comparator.<ScoreDoc>comparingInt(h -> group.getOrDefault(h.doc, Integer.MAX_VALUE))
                    .thenComparing(h -> -score.getOrDefault(h.doc, 0f)));
        }

        public ISearchQueryResponse ListBestBetMappingsByTarget(String id, String type, String namespace) {
            IndexSearcher searcher = Acquire();
            try {
                Query q = new BooleanQuery.Builder()
                        .add(new TermQuery(new Term("@bbt", Key(type, id))), BooleanClause.Occur.MUST)
                        .add(new TermQuery(new Term("@bbns", namespace)), BooleanClause.Occur.MUST).build();
                Response r = new Response();
                for (ScoreDoc hit : searcher.search(q, Math.max(1, searcher.getIndexReader().maxDoc())).scoreDocs)
                    r.m_docs.AddBestBetDoc(searcher.storedFields().document(hit.doc).get("@trigger"), namespace, null);
                r.m_matches = r.m_docs.Size();
                return r;
            } catch (IOException e) {
                throw Failure("Cannot read the best bets", e);
            } finally {
                Release(searcher);
            }
        }
    }

    private static QueryVisitor TermCollector(Set<String> words, List<ByteRunAutomaton> patterns) {
        return new QueryVisitor() {
            public boolean acceptField(String field) {
                return !field.startsWith("@") && !field.startsWith("#") && !field.endsWith("=");
            }

            public void consumeTerms(Query query, Term... terms) {
                for (Term t : terms)
                    words.add(t.text());
            }

            public void consumeTermsMatching(Query query, String field, Supplier<ByteRunAutomaton> automaton) {
                patterns.add(automaton.get());
            }

            // excluded (NOT) and zero-weight (security) clauses are not keywords
            public QueryVisitor getSubVisitor(BooleanClause.Occur occur, Query parent) {
                boolean zero = parent instanceof BoostQuery && ((BoostQuery) parent).getBoost() == 0f;
                return occur == BooleanClause.Occur.MUST_NOT || zero ? EMPTY_VISITOR : this;
            }
        };
    }

    private final class Response implements ISearchQueryResponse {
        final DocSet m_docs = new DocSet();
        final Map<ISearchGroupingAnalysis, Group[]> m_groups = new HashMap<>();
        final Map<ISearchGroupingAnalysis, Integer> m_uncategorized = new HashMap<>();
        ISearchSpellingCorrection[] m_spelling;
        int m_matches, m_first;
        long m_duration;
        boolean m_timedOut;

        public ISearchDocSet GetDocSet() { return m_docs; }
        public int GetMatches() { return m_matches; }
        public int GetFirst() { return m_first; }
        public long GetDuration() { return m_duration; }
        public boolean QueryTimedOut() { return m_timedOut; }
        public boolean QueryIsPartial() { return m_timedOut; }
        /** Wildcards are expanded without a limit. */
        public boolean MaxExpansionsExceeded() { return false; }
        public ISearchSpellingCorrection[] GetSpellingCorrections() { return m_spelling; }
        public void Free() { }

        public ISearchKWICSet GetKWICSet(ISearchDoc doc) {
            KwicSet set = ((Doc) doc).m_kwics;
            return set != null ? set : new KwicSet(null, 0, 0, Set.of(), List.of());
        }

        public ISearchAnalysisGroup[] GetAnalysisResults(ISearchGroupingAnalysis analysis) {
            return m_groups.get(analysis);
        }

        public String GetNumUncategorizedForAnalysis(ISearchGroupingAnalysis analysis) {
            return String.valueOf(m_uncategorized.getOrDefault(analysis, 0));
        }

        private List<Doc> Printed(ISearchAnalysisGroup group) {
            List<Doc> docs = new ArrayList<>();
            for (Doc d : m_docs.m_docs) {
                boolean grouped = false;
                for (Group[] groups : m_groups.values())
                    for (Group g : groups)
                        grouped |= g.m_docs.contains(d.m_luceneId) && (group == null || group == g);
                if (grouped == (group != null))
                    docs.add(d);
            }
            return docs;
        }

        public int GetNumPrintedDocsInGroup(ISearchAnalysisGroup group) { return Printed(group).size(); }
        public IXPEnumerator GetPrintedDocsInGroup(ISearchAnalysisGroup group) { return Enum(Printed(group)); }
        public int GetNumPrintedDocsNotInAnyGroup() { return Printed(null).size(); }
        public IXPEnumerator GetPrintedDocsNotInAnyGroup() { return Enum(Printed(null)); }
    }

    private static final class Spelling implements ISearchSpellingCorrection {
        private final String m_original, m_corrected;
        private final int m_frequency;

        Spelling(String original, String corrected, int frequency) {
            m_original = original;
            m_corrected = corrected;
            m_frequency = frequency;
        }

        public String GetOriginalToken() { return m_original; }
        public String[] GetCorrectedTokens() { return new String[] { m_corrected }; }
        public int[] GetCorrectionFrequencies() { return new int[] { m_frequency }; }
    }

    // ---- grouping ----

    private final class Analysis implements ISearchGroupingAnalysis {
        private final String m_field;
        private final int m_maxGroups;
        /** A partition leaves out values that all hits share, as they split nothing. */
        private final boolean m_partition;
        private boolean m_tokens;

        Analysis(String field, int maxGroups, boolean partition) {
            m_field = field;
            m_maxGroups = maxGroups;
            m_partition = partition;
        }

        public void SetAllowSearchTokens(boolean allow) { m_tokens = allow; }

        /** Groups all hits by the field's words (or whole value), the biggest groups first. */
        void Run(Response r, StoredFields stored, List<ScoreDoc> hits) throws IOException {
            Map<String, Group> groups = new LinkedHashMap<>();
            String name = "t:" + m_field;
            for (ScoreDoc hit : hits) {
                String text = stored.document(hit.doc, Set.of(name)).get(name);
                if (text == null || text.isBlank()) continue;
                Map<String, String> values = new LinkedHashMap<>();
                if (m_tokens)
                    for (Tok t : Tokens(m_field, text))
                        values.putIfAbsent(t.m_term, text.substring(t.m_start, t.m_end));
                else
                    values.put(Normalize(text), text.trim());
                for (Map.Entry<String, String> v : values.entrySet())
                    groups.computeIfAbsent(v.getKey(), k -> new Group(v.getValue(),
                            new Node(m_tokens ? Kind.TERM : Kind.ENTIRE, m_field, k, null))).m_docs.add(hit.doc);
            }
            List<Group> list = new ArrayList<>(groups.values());
            if (m_partition && hits.size() > 1)
                list.removeIf(g -> g.m_docs.size() == hits.size());
            list.sort(Comparator.comparingInt((Group g) -> -g.m_docs.size()).thenComparing(g -> g.m_label));
            Group[] top = list.subList(0, Math.min(m_maxGroups, list.size())).toArray(new Group[0]);
            int uncategorized = 0;
            for (ScoreDoc hit : hits) {
                boolean grouped = false;
                for (Group g : top)
                    grouped |= g.m_docs.contains(hit.doc);
                uncategorized += grouped ? 0 : 1;
            }
            r.m_groups.put(this, top);
            r.m_uncategorized.put(this, uncategorized);
        }
    }

    private static final class Group implements ISearchAnalysisGroup {
        final String m_label;
        final Node m_query;
        final Set<Integer> m_docs = new HashSet<>();

        Group(String label, Node query) {
            m_label = label;
            m_query = query;
        }

        public String GetLabel() { return m_label; }
        public String GetTotal() { return String.valueOf(m_docs.size()); }
        public ISearchQuery GetQuery() { return m_query; }
    }

    public ISearchGroupingAnalysis CreateRollupAnalysis(String field, int maxGroups) {
        return new Analysis(field, maxGroups, false);
    }

    public ISearchGroupingAnalysis CreatePartitionAnalysis(String field, int maxGroups) {
        return new Analysis(field, maxGroups, true);
    }

    // ---- keywords in context ----

    private static final class KwicSet implements ISearchKWICSet {
        private final Map<String, List<Kwic>> m_fields = new HashMap<>();

        /** Cuts a window of windowSize words around each run of query words, at most maxKwics per field. */
        KwicSet(Doc doc, int windowSize, int maxKwics, Set<String> words, List<ByteRunAutomaton> patterns) {
            if (doc == null) return;
            Map<List<String>, String[]> shared = new HashMap<>();
            for (Fld f : doc.m_fields.values()) {
                if (f.m_text == null) continue;
                List<Tok> toks = Tokens(f.m_name, f.m_text);
                boolean[] match = new boolean[toks.size()];
                for (int i = 0; i < match.length; i++) {
                    byte[] b = toks.get(i).m_term.getBytes(StandardCharsets.UTF_8);
                    match[i] = words.contains(toks.get(i).m_term);
                    for (ByteRunAutomaton p : patterns)
                        match[i] |= p.run(b, 0, b.length);
                }
                List<Kwic> kwics = new ArrayList<>();
                for (int i = 0; i < match.length && (maxKwics <= 0 || kwics.size() < maxKwics); i++) {
                    if (!match[i]) continue;
                    int from = Math.max(0, i - windowSize / 2), to = Math.min(match.length, from + windowSize);
                    TreeSet<String> found = new TreeSet<>();
                    for (int j = from; j < to; j++)
                        if (match[j]) found.add(toks.get(j).m_term);
                    String[] tokens = shared.computeIfAbsent(new ArrayList<>(found), k -> k.toArray(new String[0]));
                    kwics.add(new Kwic(f.m_text, toks.subList(from, to), Arrays.copyOfRange(match, from, to), tokens));
                    i = to - 1;
                }
                if (!kwics.isEmpty())
                    m_fields.put(f.m_name, kwics);
            }
        }

        public IXPEnumerator GetKWICsForField(String field) {
            return Enum(m_fields.getOrDefault(field, List.of()));
        }
    }

    private static final class Kwic implements ISearchKWIC, ISearchContextWindow {
        private final String m_text;
        private final List<Tok> m_toks;
        private final boolean[] m_match;
        private final String[] m_tokens;
        private String m_start = "", m_end = "";

        Kwic(String text, List<Tok> toks, boolean[] match, String[] tokens) {
            m_text = text;
            m_toks = toks;
            m_match = match;
            m_tokens = tokens;
        }

        public void SetHighlightTags(String start, String end) {
            m_start = start;
            m_end = end;
        }

        public ISearchContextWindow GetContextWindow() { return this; }
        public String[] GetTokens() { return m_tokens; }

        public String GetContextString() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < m_toks.size(); i++) {
                Tok t = m_toks.get(i);
                if (i > 0)
                    sb.append(m_text, m_toks.get(i - 1).m_end, t.m_start);
                sb.append(m_match[i] ? m_start : "").append(m_text, t.m_start, t.m_end).append(m_match[i] ? m_end : "");
            }
            return sb.toString();
        }

        public boolean ContainsPhrase() {
            for (int i = 1; i < m_match.length; i++)
                if (m_match[i - 1] && m_match[i])
                    return true;
            return false;
        }
    }

    // ---- index requests ----

    private static final class Tid implements ISearchTransactionID {
        private final long m_generation;

        Tid(long generation) {
            m_generation = generation;
        }

        public int compareTo(ISearchTransactionID other) {
            return Long.compare(m_generation, ((Tid) other).m_generation);
        }

        public String toString() {
            return Long.toString(m_generation);
        }
    }

    private static final class IndexResponse implements ISearchIndexResponse, ISearchProfileResponse {
        private final String m_type;
        private final int m_numDocs;
        private final Tid m_tid;
        private final Set<String> m_matched;

        IndexResponse(String type, int numDocs, Tid tid, Set<String> matched) {
            m_type = type;
            m_numDocs = numDocs;
            m_tid = tid;
            m_matched = matched;
        }

        public ISearchTransactionID GetTransactionID() { return m_tid; }
        public int GetNumDocuments() { return m_numDocs; }
        public String GetRequestType() { return m_type; }
        public int GetTotal() { return m_matched.size(); }
        public boolean MatchedQuery(String id, String type, int queryID) { return m_matched.contains(queryID + SEP + Key(type, id)); }
    }

    private final class IndexRequest implements ISearchIndexRequest, ISearchMappingIndexRequest {
        /** Requests are committed before they return. */
        public void SetTimeToWaitUntilCompleted(int millis) { }

        public ISearchIndexResponse Add(ISearchDocSet docs) { return Write("Add", docs); }
        public ISearchIndexResponse UpdateAddAll(ISearchDocSet docs) { return Write("UpdateAddAll", docs); }
        /** Replaces the given fields of documents already in the index; others are left out. */
        public ISearchIndexResponse Update(ISearchDocSet docs) { return Write("Update", docs); }
        public ISearchIndexResponse Delete(ISearchDocSet docs) { return Write("Delete", docs); }

        private ISearchIndexResponse Write(String type, ISearchDocSet set) {
            List<Doc> docs = ((DocSet) set).m_docs;
            List<ISearchDoc> failed = new ArrayList<>();
            IndexResponse response;
            synchronized (SearchService.this) {
                try {
                    IndexWriter writer = Writer();
                    for (Doc d : docs) {
                        Term key = new Term("@key", Key(d.m_type, d.m_id));
                        if (type.equals("Delete")) {
                            writer.deleteDocuments(key);
                            continue;
                        }
                        Doc doc = d;
                        if (type.equals("Update")) {
                            IndexSearcher searcher = Acquire();
                            try {
                                ScoreDoc[] old = searcher.search(new TermQuery(key), 1).scoreDocs;
                                if (old.length == 0) continue;
                                doc = FromLucene(searcher.storedFields().document(old[0].doc), -1);
                            } finally {
                                Release(searcher);
                            }
                            doc.m_fields.putAll(d.m_fields);
                        }
                        writer.updateDocument(key, ToLucene(doc, failed));
                    }
                    response = new IndexResponse(type, docs.size(), Commit(), Set.of());
                } catch (IOException | RuntimeException e) {
                    throw e instanceof OpenSearchException ? (OpenSearchException) e : Failure("Cannot write to the search index", e);
                }
            }
            if (!failed.isEmpty())
                throw new OpenSearchConvertException(failed.size() + " document(s) could not be converted to text; they were indexed without it",
                        failed.toArray(new ISearchDoc[0]), response);
            return response;
        }

        /** Which profile queries (numbered from 0) match which of the given documents as they are indexed now. */
        public ISearchProfileResponse ProfileExisting(ISearchDocSet docs, ISearchProfileQuery queries) {
            List<BytesRef> keys = new ArrayList<>();
            for (Doc d : ((DocSet) docs).m_docs)
                keys.add(new BytesRef(Key(d.m_type, d.m_id)));
            Set<String> matched = new HashSet<>();
            IndexSearcher searcher = Acquire();
            try {
                Ctx c = new Ctx(searcher, null, Map.of());
                List<Node> clauses = ((Node) queries).m_clauses;
                for (int i = 0; i < clauses.size(); i++) {
                    Query q = new BooleanQuery.Builder().add(clauses.get(i).ToLucene(c), BooleanClause.Occur.MUST)
                            .add(new TermInSetQuery("@key", keys), BooleanClause.Occur.FILTER).build();
                    for (ScoreDoc hit : searcher.search(q, Math.max(1, keys.size())).scoreDocs) {
                        Document d = searcher.storedFields().document(hit.doc, Set.of("@id", "@type"));
                        matched.add(i + SEP + Key(d.get("@type"), d.get("@id")));
                    }
                }
                return new IndexResponse("Profile", keys.size(), null, matched);
            } catch (IOException e) {
                throw Failure("Cannot search the index", e);
            } finally {
                Release(searcher);
            }
        }

        /** Stores each mapping (trigger, namespace, language) with its targets, replacing an earlier one. */
        public void Define(ISearchMappingDocSet mappings) {
            WriteMappings(mappings, true);
        }

        public void Delete(ISearchMappingDocSet mappings) {
            WriteMappings(mappings, false);
        }

        private void WriteMappings(ISearchMappingDocSet mappings, boolean define) {
            synchronized (SearchService.this) {
                try {
                    IndexWriter writer = Writer();
                    for (Doc d : ((DocSet) mappings).m_docs) {
                        String key = BestBetKey(d.m_type, d.m_id);
                        Term id = new Term("@bbid", key + SEP + d.m_lang);
                        if (!define) {
                            writer.deleteDocuments(id);
                            continue;
                        }
                        Document doc = new Document();
                        doc.add(new StringField("@bbid", id.text(), Field.Store.NO));
                        doc.add(new StringField("@bb", key, Field.Store.NO));
                        doc.add(new StringField("@bbns", d.m_type, Field.Store.NO));
                        doc.add(new StoredField("@trigger", d.m_id));
                        for (String target : d.m_targets) {
                            doc.add(new StringField("@bbt", target.substring(target.indexOf(SEP) + 1), Field.Store.NO));
                            doc.add(new StoredField("bt", target));
                        }
                        writer.updateDocument(id, doc);
                    }
                    Commit();
                } catch (IOException | RuntimeException e) {
                    throw e instanceof OpenSearchException ? (OpenSearchException) e : Failure("Cannot write the best bets", e);
                }
            }
        }
    }

    public ISearchDocSet CreateDocSet() { return new DocSet(); }
    public ISearchMappingDocSet CreateMappingDocSet() { return new DocSet(); }
    public ISearchQueryRequest CreateQueryRequest(ISearchConnection connection, ISearchQuery query) { return new Request(query); }
    public ISearchMappingQueryRequest CreateMappingQueryRequest(ISearchConnection connection) { return new Request(null); }
    public ISearchIndexRequest CreateIndexRequest(ISearchConnection connection) { return new IndexRequest(); }
    public ISearchMappingIndexRequest CreateMappingIndexRequest(ISearchConnection connection) { return new IndexRequest(); }

    // ---- status ----

    /** Reads the index when executed: Execute fails (OpenSearchIOException) when the index does not open. */
    private final class Status implements ISearchStatusRequest, ISearchStatusResponse, ISearchClusterStatusRequest,
            ISearchClusterStatusResponse, ISearchNode {
        private final ISearchConnection m_connection;
        private long m_total, m_live, m_segments, m_kbytesUsed, m_kbytesFree;
        private boolean m_readOnly;
        private Tid m_tid;
        private String[] m_errorMessages;

        Status(ISearchConnection connection) {
            m_connection = connection;
        }

        public Status Execute() {
            IndexSearcher searcher = Acquire();
            try {
                IndexReader reader = searcher.getIndexReader();
                m_total = reader.maxDoc();
                m_live = reader.numDocs();
                m_segments = reader.leaves().size();
            } finally {
                Release(searcher);
            }
            try {
                Writer();
            } catch (OpenSearchIOException e) {
                m_readOnly = true;
            }
            try {
                m_tid = new Tid(SegmentInfos.readLatestCommit(Dir()).getGeneration());
                for (String file : Dir().listAll())
                    m_kbytesUsed += Dir().fileLength(file) / 1024;
                m_kbytesFree = m_indexPath.toFile().getUsableSpace() / 1024;
            } catch (IOException e) {
                throw Failure("Cannot read the search index", e);
            }
            synchronized (m_errors) {
                m_errorMessages = m_errors.toArray(new String[0]);
            }
            return this;
        }

        public String GetCurrentDirectory() { return System.getProperty("user.dir"); }
        public String GetIndexDirectory() { return m_indexPath.toString(); }
        public long GetUptime() { return (System.currentTimeMillis() - m_started) / 1000; }
        public long GetNumTotalDocuments() { return m_total; }
        public long GetNumLiveDocuments() { return m_live; }
        public long GetNumDeadDocuments() { return m_total - m_live; }
        public long GetNumStaticArchives() { return m_segments; }
        /** Every request is committed, so there are no uncommitted (dynamic) archives or their merges. */
        public long GetNumDynamicArchives() { return 0; }
        public long GetNumStaticDynamicMerges() { return 0; }
        public long GetNumStaticStaticMerges() { return 0; }
        public int GetTotalErrors() { return m_errorMessages.length; }
        public String[] GetErrorMessages() { return m_errorMessages; }
        public boolean GetReadOnlyFlag() { return m_readOnly; }

        public String GetClusterHome() { return m_indexPath.toString(); }
        public ISearchTransactionID GetClusterDocsetTID() { return m_tid; }
        public ISearchTransactionID GetClusterLexiconTID() { return m_tid; }
        public int GetClusterQueryState() { return 3; }
        /** Partial (1) when another process holds the index for writing. */
        public int GetClusterIndexState() { return m_readOnly ? 1 : 3; }
        public int GetNumNodes() { return 1; }
        public int GetNumPartitions() { return 1; }
        public long GetKbytesFree() { return m_kbytesFree; }
        public long GetKbytesUsed() { return m_kbytesUsed; }
        public ISearchNode[] GetNodeInfo() { return new ISearchNode[] { this }; }

        public String GetAddress() { return m_connection.GetHostName(); }
        public String GetName() { return m_indexPath.getFileName().toString(); }
        public int GetPartition() { return 0; }
        public int GetPort() { return m_connection.GetPort(); }
        public int GetState() { return GetClusterIndexState(); }
        public ISearchTransactionID GetDocsetTID() { return m_tid; }
        public ISearchTransactionID GetLexiconTID() { return m_tid; }
    }

    public ISearchStatusRequest CreateStatusRequest(ISearchConnection connection) { return new Status(connection); }
    public ISearchClusterStatusRequest CreateClusterStatusRequest(ISearchConnection connection) { return new Status(connection); }

    // ---- document properties ----

    public ISearchPropertyExtractor CreatePropertyExtractor() {
        return new Extractor();
    }

    /** Reads the Info dictionary of a PDF file and the document properties of an Office (OOXML) file. */
    private static final class Extractor implements ISearchPropertyExtractor {
        private static final Map<String, Integer> PDF_IDS = Map.of("Title", 6, "Author", 4, "Subject", 5, "Keywords", 2,
                "CreationDate", 23, "ModDate", 46, "Creator", 38, "Producer", 40);
        private static final Map<String, Integer> OFFICE_IDS = Map.ofEntries(Map.entry("title", 6), Map.entry("subject", 5),
                Map.entry("creator", 4), Map.entry("keywords", 2), Map.entry("description", 1), Map.entry("lastModifiedBy", 3),
                Map.entry("revision", 48), Map.entry("created", 23), Map.entry("modified", 62), Map.entry("category", 16),
                Map.entry("lastPrinted", 33), Map.entry("Pages", 21), Map.entry("Words", 22), Map.entry("Characters", 20),
                Map.entry("Application", 52), Map.entry("DocSecurity", 51), Map.entry("Company", 61), Map.entry("Manager", 60),
                Map.entry("TotalTime", 28), Map.entry("Slides", 67), Map.entry("Notes", 69), Map.entry("Lines", 65),
                Map.entry("Paragraphs", 66));
        private String m_path;

        public void SetFilePath(String path) {
            m_path = path;
        }

        public OpenSearchFileProperty[] GetProperties() {
            List<OpenSearchFileProperty> props = new ArrayList<>();
            try {
                byte[] bytes = Files.readAllBytes(Path.of(m_path));
                String text = new String(bytes, StandardCharsets.ISO_8859_1);
                if (text.startsWith("%PDF-")) {
                    Matcher version = Pattern.compile("^%PDF-(\\d+\\.\\d+)").matcher(text);
                    if (version.find())
                        props.add(new OpenSearchFileProperty(58, null, version.group(1)));
                    Map<String, String> found = new LinkedHashMap<>();
                    Matcher m = Pattern.compile("/(Title|Author|Subject|Keywords|CreationDate|ModDate|Creator|Producer)\\s*(\\((?:\\\\.|[^\\\\)])*\\)|<[0-9A-Fa-f\\s]*>)").matcher(text);
                    while (m.find())
                        found.put(m.group(1), PdfString(m.group(2)));
                    for (Map.Entry<String, String> e : found.entrySet())
                        props.add(new OpenSearchFileProperty(PDF_IDS.get(e.getKey()), null, e.getValue()));
                } else if (text.startsWith("PK")) {
                    try (ZipFile zip = new ZipFile(m_path)) {
                        for (String part : new String[] { "docProps/core.xml", "docProps/app.xml" }) {
                            ZipEntry entry = zip.getEntry(part);
                            if (entry == null) continue;
                            String xml = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                            Matcher m = Pattern.compile("<(?:\\w+:)?(\\w+)(?:\\s[^>]*)?>([^<]+)</").matcher(xml);
                            while (m.find())
                                if (OFFICE_IDS.containsKey(m.group(1)))
                                    props.add(new OpenSearchFileProperty(OFFICE_IDS.get(m.group(1)), null, m.group(2).trim()
                                            .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&")));
                        }
                    }
                }
                // other formats (such as the older binary Office files) have no properties that are read here
                return props.toArray(new OpenSearchFileProperty[0]);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        private static String PdfString(String s) {
            byte[] bytes;
            if (s.startsWith("<")) {
                String hex = s.substring(1, s.length() - 1).replaceAll("\\s", "");
                bytes = new byte[hex.length() / 2];
                for (int i = 0; i < bytes.length; i++)
                    bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            } else {
                StringBuilder sb = new StringBuilder();
                String body = s.substring(1, s.length() - 1);
                for (int i = 0; i < body.length(); i++) {
                    char ch = body.charAt(i);
                    if (ch != '\\' || i + 1 == body.length()) {
                        sb.append(ch);
                        continue;
                    }
                    char next = body.charAt(++i);
                    int end = i;
                    while (end < body.length() && end < i + 3 && body.charAt(end) >= '0' && body.charAt(end) <= '7')
                        end++;
                    if (end > i) {
                        sb.append((char) Integer.parseInt(body.substring(i, end), 8));
                        i = end - 1;
                    } else
                        sb.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next == 't' ? '\t' : next == 'b' ? '\b' : next == 'f' ? '\f' : next);
                }
                bytes = sb.toString().getBytes(StandardCharsets.ISO_8859_1);
            }
            boolean utf16 = bytes.length >= 2 && (bytes[0] & 0xff) == 0xfe && (bytes[1] & 0xff) == 0xff;
            return utf16 ? new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16BE) : new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }
}
