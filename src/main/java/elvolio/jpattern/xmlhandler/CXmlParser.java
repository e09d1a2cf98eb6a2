/*
 * Loads XML configuration into a static in-memory cache and answers lookups from it. The cache
 * xmlPool maps a category name (QUERY, SERVICE, CODEBOOK, host and others) to a Hashtable keyed by
 * entry id, whose values are per-entry Hashtables of fields, or for CODEBOOK a Vector of code
 * rows. Lookup methods read the cache first and call loadXml or loadXml_host to parse the category
 * when it or the key is missing; both getXmlData variants also reparse when the stored file
 * timestamp is older than the file on disk. getFilePath turns a category into a file or directory
 * under the configured xml.dirPath, and each load replaces the whole category entry only after
 * parsing finishes.
 */
package elvolio.jpattern.xmlhandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import elvolio.jaf.common.CHashMap;
import elvolio.jaf.common.CIni;
import elvolio.jaf.common.ILogger;

public class CXmlParser implements ILogger {
    
    /**
     * Shared cache for every lookup method, sized from the xml.cache.size setting; it is read once
     * when the class initialises, so Integer.parseInt throws at that point if the setting is
     * missing or not numeric.
     */
    static CHashMap xmlPool = new CHashMap(Integer.parseInt(CIni.getString("xml.cache.size")));    
    /**
     * Switch for dummyLog; while false, the trace lines from service lookups and SERVICE parsing
     * are not printed.
     */
    static boolean bLog = false;
    
    /**
     * Private constructor: every member is static and is used through the class name.
     */
    private CXmlParser() {
    }
    
	/**
	 * Returns null only when key or field is null or empty; otherwise an absent key or field comes
	 * back as an empty string from getXmlData.
	 */
	public static Object getQuery(String key, String field) {
		if ( key == null || key.equals("") ) return null; 
		if ( field == null || field.equals("") ) return null; 
		return CXmlParser.getXmlData("QUERY", key, field);
	}


    /**
     * Reads a SERVICE field through getXmlFieldData, which does no timestamp check, so an edited
     * service file is picked up only while the SERVICE category is not yet cached. A null key
     * short-circuits to an empty string.
     */
    public static String getServiceInfo(String key, String field) {
        if ( key == null ) return "";
        dummyLog("SERVICETYPE :: "+ key);
        return CXmlParser.getXmlFieldData("SERVICE", key, field);
    }

    /**
     * Same path as getServiceInfo for the DATA category; loadXml has no parsing branch for DATA,
     * so a DATA category built by loadXml is an empty table and lookups on it return an empty
     * string.
     */
    public static String getDataInfo(String key, String field) {
        if ( key == null ) return "";
        dummyLog("Data :: "+ key);
        return CXmlParser.getXmlFieldData("DATA", key, field);
    }
    

    /**
     * With field null the three-argument version returns the whole value stored under the key
     * instead of one field.
     */
    public static Object getXmlData(String type, String key) {
        return getXmlData(type, key, null);
    }
    
    /**
     * XML 의 내용중에 type과 key로 검색하여 문자열을 반환함.
     * @param type  XML 파일명
     * @param key
     * @param field
     * @return
     */
    public static Object getXmlData(String type, String key, String field) {
        // Lookup in three steps: decide whether the cache is missing or stale, reload the category
        // if so, then pick the key or the key/field pair. objHash stays null unless both the
        // category and the key are already cached, and a null objHash forces a reload below.
        Object value = null;
        Object objHash = null;

        // Hashtable pool에서 특정 데이터의 유무를 검색
        Object o = xmlPool.get(new String(type));
        if (o != null) {
            // 특정 데이터가 있을경우  해당 Query가 테이블 내에 존재하는지 여부 확인
            objHash = ((Hashtable) o).get(key);
            if (objHash != null) {
                // 해당 Query 가 존재할 경우 TIME 값 비교를 통해 XML 재파싱 여부 판단
                // 해당 카테고리의 XML파일이 최근에 변경되었으면 XML에서 다시 파싱한다.
                Hashtable htHash = ((Hashtable) objHash);
                String sFile = (String) htHash.get("query-filename");
                Long tFile = (Long) htHash.get("query-lastmodified");
                // The staleness test reads the query-filename and query-lastmodified fields that
                // loadXml writes for QUERY entries. Example: a cached stamp of 1000 with the file
                // now at 1500 triggers a reload; if the file has become unreadable, lastModified
                // returns 0, 1000 < 0 is false, and the cached entry is kept.
                if (tFile.longValue() < lastModified(sFile)) {
                    log.debug("해당작업에 대한 xml이 변경되어  파싱합니다.");
                    // loadXml rebuilds the whole category, not only this key, and the table is
                    // fetched again because the old one is replaced rather than updated.
                    loadXml(type, key);
                    o = xmlPool.get(new String(type));
                }
            }
        }
        // 해당 카테고리에 대한 TIME 값이 Default (해당 카테고리에 대한 XML 파일이 없을 경우)일경우와
        // 해당 QueryID가 없을경우 XML 에서 다시 파싱한다.
        if (o != null && objHash != null) {
        } else {
            // Reached when the category or the key was not cached before the timestamp check; a
            // key that does not exist in any file is reparsed on every call, since nothing records
            // the miss.
            log.debug("해당작업에 대한 xml이 메모리에 없어 파싱합니다.[" + type + "," + key + "]");
            loadXml(type, key);
            o = xmlPool.get(new String(type));
        }
        
        // With a field, the key's entry is read again from the possibly reloaded table; an unknown
        // key leaves value null.
        if (field != null) {
            Hashtable htHash = (Hashtable) ((Hashtable) o).get(key);
            if (htHash != null) {
                value = htHash.get(field);
            }
        } else {
            value = ((Hashtable) o).get(key);
        }

        // Missing keys and missing fields both become an empty string, so callers cannot tell them
        // from a field whose text is empty.
        if (value == null) {
            value = "";
        }
        return value;
    }
    
    /**
     * Host variant of getXmlData with the same flow, except that staleness uses host-filename and
     * host-lastmodified and reloading goes through loadXml_host. Every host entry stores the same
     * file name, so an edit to the host file reloads all host entries at once.
     */
    public static Object getXmlData(String type, String key, String field,String host) {
        Object value = null;
        Object objHash = null;

        // Hashtable pool에서 특정 데이터의 유무를 검색
        Object o = xmlPool.get(new String(type));
        if (o != null) {
            // 특정 데이터가 있을경우  해당 Query가 테이블 내에 존재하는지 여부 확인
            objHash = ((Hashtable) o).get(key);
            if (objHash != null) {
                // 해당 Query 가 존재할 경우 TIME 값 비교를 통해 XML 재파싱 여부 판단
                // 해당 카테고리의 XML파일이 최근에 변경되었으면 XML에서 다시 파싱한다.
                Hashtable htHash = ((Hashtable) objHash);
                String sFile = (String) htHash.get("host-filename");
                long tFile = ((Long) htHash.get("host-lastmodified")).longValue();
                // Logs the tracked file and its cached timestamp before each staleness comparison.
                log.debug(sFile+" / "+tFile);
                if (tFile < lastModified(sFile)) {
                    log.debug("해당작업에 대한 xml이 변경되어  파싱합니다.");
                    loadXml_host(type, key);
                    o = xmlPool.get(new String(type));
                }
            }
        }
        // 해당 카테고리에 대한 TIME 값이 Default (해당 카테고리에 대한 XML 파일이 없을 경우)일경우와
        // 해당 QueryID가 없을경우 XML 에서 다시 파싱한다.
        if (o != null && objHash != null) {
        } else {
            log.debug("해당작업에 대한 xml이 메모리에 없어 파싱합니다.");
            loadXml_host(type, key);
            o = xmlPool.get(new String(type));
        }
        
        if (field != null) {
            Hashtable htHash = (Hashtable) ((Hashtable) o).get(key);
            if (htHash != null) {
                value = htHash.get(field);
            }
        } else {
            value = ((Hashtable) o).get(key);
        }

        if (value == null) {
            value = "";
        }
        return value;
    }
    
    /**
     * 캐쉬에서 로드한 내용중에서 필드이름으로 검색된 내용을 String형으로 반환
     * 
     * @param type
     * @param field
     *            XML 컬럼중에서 반환받을 값들...
     * @return
     */
    public static String getXmlFieldData(String type, String key, String field) {
        // Unlike getXmlData, this loads only when the category is absent and never compares file
        // timestamps, so cached entries stay until something else reloads the category.
        String sRet = "";
        
        Object o = null;
        // Hashtable pool에서 특정 데이터의 유무를 검색
        o = xmlPool.get(new String(type));
        if (o == null) {
            // 특정 데이터가 없을경우 해당 하는 XML 파일에서 다시 파싱한다.
            log.info("해당작업에 대한 xml이 메모리에 없어 파싱합니다.");
            loadXml(type, key);
            o = xmlPool.get(new String(type));
        }

        // The key is trimmed here only, so " ABC " finds entry ABC; the stored value is cast to
        // String, which matches SERVICE entries because all their fields are strings.
        Hashtable htKey = (Hashtable) ((Hashtable) o).get(key.trim());
        if (htKey != null)
            sRet = (String) htKey.get(field);
        // A missing key or a field absent from the entry both end as an empty string.
        if (sRet == null)
            sRet = "";
        return sRet;
    }

    /**
     * XML 을 읽어서 카테고리별 내용을 캐쉬에 저장
     * 
     * @pattern SERVICE : 서비스 정보 CODEBOOK : codebook 정보 QUERY : 쿼리 정보
     * 
     */
    @SuppressWarnings("unchecked")
	public static void loadXml(String category, String key) {
    	// Names for the three categories with dedicated parsing; any other category name still has
    	// its file parsed but gets no entries.
    	final String SERVICE = "SERVICE";
    	final String CODEBOOK = "CODEBOOK";
    	final String QUERY = "QUERY";
        // All parsing fills a fresh local table, and xmlPool is updated only on the last line of
        // the try, so any exception leaves the previously cached category untouched.
        try {
            
            // Key : code
            // Nexted Key : codename
            Hashtable pool = new Hashtable();
            
            // false turns DTD validation off, so documents only need to be well formed.
            SAXBuilder builder = new SAXBuilder(false);
            
            // Every category except QUERY is a single file; QUERY is a directory of files.
            if ( !category.equals(QUERY)  ) {
                String filepath = "";
                Document doc = null;
                
                filepath = getFilePath(category);
                File xml = new File(filepath);
                doc = builder.build(xml);
                
                Element ele = doc.getRootElement();
                List list = null;
                if ( category.equals(SERVICE) ) {

                    // Each service-info element becomes one entry keyed by the text of its
                    // service-alias child.
                    list = ele.getChildren("service-info");
                    Iterator iter = list.iterator();
                    
                    while (iter.hasNext()) {
                        Hashtable pool2 = new Hashtable();
                        Element ele_child = (Element) iter.next();
                        
                        // These three children are required: getChild returns null for a missing
                        // one, and the resulting exception ends the load before the pool is
                        // stored.
                        String _servicetype = (ele_child.getChild("service-alias")).getText();
                        String _serviceclass = (ele_child.getChild("service-class")).getText();
                        String _servicesession = (ele_child.getChild("service-session")).getText();
                        
                        
                        dummyLog("_servicetype \t\t:: "+ _servicetype);
                        dummyLog("_serviceclass \t:: "+ _serviceclass);
                        dummyLog("_servicesession \t:: "+ _servicesession);
                         
                        pool2.put("service-class", _serviceclass);
                        pool2.put("service-session", _servicesession);
                        
                        // A repeated alias overwrites the earlier entry.
                        pool.put(_servicetype, pool2);
                    }

                } else if ( category.equals(CODEBOOK) ) {
                	Hashtable pool2;
    				// Each codebook-majorcode becomes a Vector keyed by its code attribute,
    				// holding one Hashtable row per codebook-minorcode in document order.
    				list = ele.getChildren("codebook-majorcode");
    				Iterator it = list.iterator();
    				while (it.hasNext()) {
    					pool2 = new Hashtable();
    					Element mele = (Element) it.next();
    					Iterator it2 = mele.getChildren("codebook-minorcode").iterator();
    					String majorCode = mele.getAttributeValue("code");
    					Vector sdata = new Vector();
    					while (it2.hasNext()) {
    						Element sele = (Element) it2.next();
    						List list2 = sele.getChildren();
    						Iterator it3 = list2.iterator();
    						String code = sele.getAttributeValue("code");
    						String codeName = sele.getAttributeValue("codeName");
    						Hashtable subpool = new Hashtable();
    						// Hashtable rejects null values, so a minor code lacking the code or
    						// codeName attribute throws and aborts the whole load.
    						subpool.put("code",code);
    						subpool.put("codename",codeName);
    						
    						sdata.addElement(subpool);
    					}
    					pool.put(majorCode, sdata);
    				}
                }

                
                } else if ( category.equals(QUERY) ) {

                // For QUERY the path is the query directory itself, for example dirPath plus
                // /query.
                String filepath = getFilePath(category);
                List list = null;
                Iterator iter = null;

                String filedir = filepath;

                File dir = new File(filedir);
                // dir.list returns null when the path is not a readable directory, so files.length
                // then throws and the load ends in the catch block.
                String[] files = dir.list();
                for (int i=0; i < files.length; i++) {
                    File xmlFileObj =  new File(filedir + "/" + files[i]);
                    if (xmlFileObj.isDirectory()) continue;
                    // Names longer than three characters must end in XML in any case (a.xml,
                    // b.XML); names of three characters or fewer skip this test and are parsed.
                    if ( xmlFileObj.getName().length() > 3 ) {
                    	if ( !( xmlFileObj.getName().substring(xmlFileObj.getName().length()-3).toUpperCase().equals("XML"))) {
                    		continue;
                    	}
                    }
                    Document doc = builder.build(xmlFileObj);
                    Element ele = doc.getRootElement();
                    list = ele.getChildren("queryinfo");
                    iter = list.iterator();
    
                    // Each queryinfo element becomes one entry keyed by query-id. An id repeated
                    // within a file or across files is overwritten by whichever copy is parsed
                    // later, and dir.list does not fix that order.
                    while (iter.hasNext()) {
                        Hashtable pool2 = new Hashtable();
                        String[] sId_a = null, sType_a = null, sCond_a = null, sOption_a = null,
                                sMethod_a = null;   //arg type, condition, option 저장
                        int index = 0;

                        Element ele_child = (Element) iter.next();
                        
                        // query-id, query-exec-type and query-statement are required; the optional
                        // elements below fall back to the defaults set here when they are absent.
                        String sQuery_id = (ele_child.getChild("query-id")).getText();
                        String sQuery_exec_type = (ele_child.getChild("query-exec-type")).getText();
                        String sQuery_statement = (ele_child.getChild("query-statement")).getText();
                        String sQuery_view_type = "NONE";
                        String sQuery_message = "";
                        String sQuery_insensitive = "true";
                        String sQuery_pre_on = "false";
                        String sQuery_post_on = "false";
                        if ( ele_child.getChild("query-view-type") != null ) {
                            sQuery_view_type = (ele_child.getChild("query-view-type")).getText();
                        }
                        
                        if ( ele_child.getChild("query-message") != null ) {
                            sQuery_message = (ele_child.getChild("query-message")).getText();
                        } 

                        if ( ele_child.getChild("query-insensitive") != null ) {
                        	sQuery_insensitive = (ele_child.getChild("query-insensitive")).getText();
                        }
                        
                        if ( ele_child.getChild("query-pre-on") != null ) {
                        	sQuery_pre_on = (ele_child.getChild("query-pre-on")).getText();
                        } 
                        
                        if ( ele_child.getChild("query-post-on") != null ) {
                        	sQuery_post_on = (ele_child.getChild("query-post-on")).getText();
                        } 



                        String sQuery_poolname = "";
                        String sQuery_seq = "";
                        String in_dataset = "";
                        
                        if ( ele_child.getChild("query-pool") != null ) {
                            sQuery_poolname = (ele_child.getChild("query-pool")).getText();
                        }
                        
                        if ( ele_child.getChild("query-sequence") != null ) {
                            sQuery_seq = (ele_child.getChild("query-sequence")).getText();
                        }
                        
                        if ( ele_child.getChild("query-in-dataset") != null ) {
                            in_dataset = (ele_child.getChild("query-in-dataset")).getText();
                            
                        }
                        
                        // The argument arrays are rebuilt for each query-arguments element, so
                        // only the last one survives. They are sized to its child count, so three
                        // argument children give arrays of length three filled at index 0 to 2.
                        Iterator iter2 = ele_child.getChildren( "query-arguments" ).iterator();
                        
                        while ( iter2.hasNext() ) {
                            Element ele_arg = (Element)iter2.next();

                            List list2 = ele_arg.getChildren();
                            Iterator iter3 = list2.iterator();
                            
                            sId_a = new String[list2.size()];
                            sType_a = new String[list2.size()];
                            sCond_a = new String[list2.size()];
                            sOption_a = new String[list2.size()];
                            sMethod_a = new String[list2.size()];
                            index = 0;
                            
                            while ( iter3.hasNext() ) {
                                Element arg = (Element)iter3.next();
                                // A missing attribute leaves null in the array slot, which is
                                // allowed because the array, not the Hashtable, holds it.
                                sId_a[index] = arg.getAttributeValue("id");
                                sType_a[index] = arg.getAttributeValue("type");
                                sCond_a[index] = arg.getAttributeValue("condition");
                                sOption_a[index] = arg.getAttributeValue("option");
                                sMethod_a[index] = arg.getAttributeValue("method");
                                index++;
                            }                           
                           
                        }        
       
                        pool2.put("query-id",sQuery_id);
                        pool2.put("query-exec-type",sQuery_exec_type);
                        pool2.put("query-view-type",sQuery_view_type);
                        pool2.put("query-message",sQuery_message);
                        pool2.put("query-statement",sQuery_statement);
                        pool2.put("query-pool",sQuery_poolname);
                        pool2.put("query-sequence",sQuery_seq);
                        
                        // Hashtable rejects null values, so a queryinfo with no query-arguments
                        // element leaves these arrays null, the put throws, and the QUERY load is
                        // aborted.
                        pool2.put("query-args-id", sId_a);
                        pool2.put("query-args-type", sType_a);
                        pool2.put("query-args-cond", sCond_a);
                        pool2.put("query-args-option", sOption_a);
                        pool2.put("query-args-method", sMethod_a);
                        
                        
                        // The source file path and its timestamp at parse time are what getXmlData
                        // later compares against to detect an edited file.
                        pool2.put("query-filename",filedir + "/" + files[i]);
                        pool2.put("query-lastmodified", new Long(lastModified(filedir + "/" + files[i])));
                        pool2.put("query-in-dataset",in_dataset);
                        pool2.put("query-insensitive",sQuery_insensitive);
                        pool2.put("query-pre-on",sQuery_pre_on);
                        pool2.put("query-post-on",sQuery_post_on);

                        

                        pool.put(sQuery_id, pool2);
                    }
                }
            }
            
            // Replaces the category's table as a whole, so entries removed from the XML also
            // disappear from the cache.
            xmlPool.put(category, pool);
            
            
            
        } catch (java.io.FileNotFoundException fex) {
            // A missing file is logged; like any other exception it leaves the cache unchanged.
            log.error("[CXmlParser] File not found!");
            fex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Parses every hostinfo element of the file for this category into per-host entries. It
     * follows the same pattern as loadXml: a fresh table is put into xmlPool only after the whole
     * document has been read.
     */
    public static void loadXml_host(String category, String key) {

        try {
            
            Hashtable pool = new Hashtable();
            
            SAXBuilder builder = new SAXBuilder(false);
            Document doc = null;


            String filepath = "";
            
            filepath = getFilePath(category);
            File xml = new File(filepath+"/");
            doc = builder.build(xml);
            
            Element ele = doc.getRootElement();
            List list = ele.getChildren("hostinfo");
            Iterator iter = list.iterator();
    
            while (iter.hasNext()) {
            	Hashtable pool2 = new Hashtable();
                
                String[] sId_in_a = null, sType_in_a = null, sCond_in_a = null, sOption_in_a = null;
                String[] sId_out_a = null, sType_out_a = null, sCond_out_a = null, sOption_out_a = null;
                
                Element ele_child = (Element) iter.next();
                
                // All seven of these children are required; a missing one throws, and the category
                // keeps its previous contents.
                String hostid = (ele_child.getChild("host-id")).getText();
                String hostexectype = (ele_child.getChild("host-exec-type")).getText();
                String hostviewtype = (ele_child.getChild("host-view-type")).getText();
                String hostsession = (ele_child.getChild("host-session")).getText();
                String instream = (ele_child.getChild("host-in-screen")).getText();
                String outstream = (ele_child.getChild("host-out-screen")).getText();
                String hosttrans = (ele_child.getChild("host-trans")).getText();

                // Input and output argument arrays follow the query rule: they are rebuilt for
                // each host-input or host-output element, so the last one wins, with one slot per
                // child.
                List listIn = ele_child.getChildren("host-input");
                Iterator iterIn = listIn.iterator();
                while ( iterIn.hasNext() ) {
                    Element ele_arg = (Element)iterIn.next();

                    List list2 = ele_arg.getChildren();
                    Iterator iter3 = list2.iterator();
                    
                    sId_in_a = new String[list2.size()];
                    sType_in_a = new String[list2.size()];
                    sCond_in_a = new String[list2.size()];
                    sOption_in_a = new String[list2.size()];
                   
                    int index = 0;
                    while ( iter3.hasNext() ) {
                        Element arg = (Element)iter3.next();
                        sId_in_a[index] = arg.getAttributeValue("id");
                        sType_in_a[index] = arg.getAttributeValue("type");
                        sCond_in_a[index] = arg.getAttributeValue("condition");
                        sOption_in_a[index] = arg.getAttributeValue("option");
                        index++;
                    }
                }
                
                List listOut = ele_child.getChildren("host-output");
                Iterator iterOut = listOut.iterator();
                while ( iterOut.hasNext() ) {
                    Element ele_arg = (Element)iterOut.next();

                    List list2 = ele_arg.getChildren();
                    Iterator iter3 = list2.iterator();
                    
                    sId_out_a = new String[list2.size()];
                    sType_out_a = new String[list2.size()];
                    sCond_out_a = new String[list2.size()];
                    sOption_out_a = new String[list2.size()];
                   
                    int index = 0;
                    while ( iter3.hasNext() ) {
                        Element arg = (Element)iter3.next();
                        sId_out_a[index] = arg.getAttributeValue("id");
                        sType_out_a[index] = arg.getAttributeValue("type");
                        sCond_out_a[index] = arg.getAttributeValue("condition");
                        sOption_out_a[index] = arg.getAttributeValue("option");
                        index++;
                    }
                }
                
                pool2.put("host-id", hostid);
                pool2.put("host-exec-type", hostexectype);
                pool2.put("host-view-type", hostviewtype);
                pool2.put("host-session", hostsession);
                pool2.put("host-in-screen", instream);
                pool2.put("host-out-screen", outstream);
                pool2.put("host-trans", hosttrans);
                
                // If a host has no host-input or no host-output element, its arrays stay null,
                // Hashtable.put throws on the null value, and the load is aborted.
                pool2.put("host-inargs-id", sId_in_a);
                pool2.put("host-inargs-type", sType_in_a);
                pool2.put("host-inargs-cond", sCond_in_a);
                pool2.put("host-inargs-option", sOption_in_a);
                pool2.put("host-outargs-id", sId_out_a);
                pool2.put("host-outargs-type", sType_out_a);
                pool2.put("host-outargs-cond", sCond_out_a);
                pool2.put("host-outargs-option", sOption_out_a);
                
                // Every entry records the same file and timestamp, which the host variant of
                // getXmlData compares to decide on reparsing.
                pool2.put("host-filename",filepath);
                pool2.put("host-lastmodified", new Long(lastModified(filepath)));
                
                pool.put(hostid, pool2);
            }
            
            
            xmlPool.put(category, pool);
            
            
        } catch (java.io.FileNotFoundException fex) {
            log.error("[CXmlParser] File not found!");
            fex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        
    }


    /**
     * Maps a category to its location under xml.dirPath. With dirPath /conf, QUERY gives the
     * directory /conf/query and SERVICE gives /conf/service/SERVICE.xml. An unlisted key such as
     * DATA gives /conf/DATA.xml with no separator added, so that case depends on how dirPath ends.
     * Matching is case-sensitive, and the host key is lower case.
     */
    public static String getFilePath(String key) {
        
        String filepath = "";
        String dirPath = CIni.getString("xml.dirPath");
        if ( key.equals("QUERY") ) filepath = dirPath+"/query";
        else if ( key.equals("FILEUPLOAD") ) filepath = dirPath+"/fileupload/"+key+".xml";
        else if ( key.equals("SERVICE") ) filepath = dirPath+"/service/"+key+".xml";
        else if ( key.equals("CODEBOOK") ) filepath = dirPath+"/data/"+key+".xml";
        else if ( key.equals("host") ) filepath = dirPath+"/host/"+key+".xml";
        else filepath = dirPath+key+".xml";
        
        return filepath;
    }


    /**
     * Writes to standard output rather than the logger, and only while bLog is true.
     */
    private static void dummyLog(String str) {
        if (bLog)
            System.out.println("[CXmlParser] " + str);
    }
    
    /**
     * Returns the modification time in milliseconds, or 0 when the file cannot be read; the 0 is
     * never newer than a stored stamp, so it never causes a reparse.
     */
    private static long lastModified(String sFile) {
        long nTime = 0;
        File fFile;
        fFile = new File(sFile);
        if (fFile.canRead()) {
            nTime = fFile.lastModified();
        }
        return nTime;
    }
    
}
