/*
 * Runs a batch of grid service calls for one request and gathers their results into a single
 * IDataSet. callService looks up the service class and the session flag through CXmlParser from
 * the request's _SERVICE_TYPE. It orders the per-key parameter sets so that a key ending in S runs
 * last, and it invokes perform(CParamSet, CParamSet) on each service instance by reflection.
 * Instances are recorded in _objects; after every call succeeds, commit is invoked on each of
 * them, and on any failure systemRollback invokes rollback on each instead. In save mode the
 * result gains an extra entry holding the summed SUCCESS_COUNT of the services whose IDs end in I,
 * U or D.
 */
package elvolio.jpattern.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.CUtil;
import elvolio.jaf.common.ILogger;
import elvolio.jaf.database.CDataSet;
import elvolio.jaf.database.IDataSet;
import elvolio.jaf.exception.CUserException;
import elvolio.jpattern.xmlhandler.CXmlParser;

public class CGridServiceManagerBean implements ILogger {

	/**
	 * callService fills _objects and systemRollback reads it; callService replaces both fields on
	 * each call.
	 */
	IDataSet iDataSet = new CDataSet();
    Object[] _objects = null;

    /**
     *Request의 Key갯수만큼 Service를 수행한다.
     *수행후 각 Service 객체를 Commit하고, 오류 발생시 Rollback한다.
     */
    public IDataSet callService(CParamSet request, Hashtable keys) {
    	   
        Class[] types = new Class[2];
        Method method = null;
        String serviceType = null;
        String svcID = null;
        CParamSet[] largs = new CParamSet[2];
        
        try {
            int objCount = 0;
            
            serviceType = request.getParam("_SERVICE_TYPE").asString(null);
            String reqMode = request.getParam("_MODE").asString("");
            String svcClass = CXmlParser.getServiceInfo(serviceType, "service-class");
            String svcSession = CXmlParser.getServiceInfo(serviceType, "service-session");

            // Each key yields one service call, so the ID array, the result array and the instance
            // array are all sized by the key count.
            String[] serviceId = new String[keys.size()];
            IDataSet[] teleData = new IDataSet[keys.size()];
            _objects = new Object[keys.size()];

            Enumeration e = keys.keys();
            String key;
            int keyCount = 0;

            String[] keyList = new String[keys.size()];
            String lastKey = "";
            
            // the key ending in "S" is always run last
            while(e.hasMoreElements()){
                key = (String)e.nextElement();
                
                // The key's last character decides ordering; an empty key makes substring throw,
                // which the outer Exception handler turns into an error data set.
                if("S".equals(key.substring(key.length()-1))){
                  lastKey = key;
                } else {
                  keyList[keyCount++] = key;
                }
            }

            // For example, with keys A1, B2 and C3S, A1 and B2 fill slots 0 and 1 in Hashtable
            // enumeration order, and C3S goes into slot 2.
            if(!lastKey.equals(""))keyList[keyList.length-1] = lastKey;

            int sIdx = 0;

            for(int i=0;i<keyList.length;i++){

                CParamSet param = (CParamSet)keys.get(keyList[i]);
                svcID = param.getParam("_SERVICE_ID").asString(null);  //서비스 -Id  
            	
                int found = 0;
                // The second argument carries only the type, ID, mode and paging fields copied
                // from the key's parameter set.
                CParamSet p = new CParamSet();
                p.setParam("_SERVICE_TYPE",param.getParam("_SERVICE_TYPE").asString());
                p.setParam("_SERVICE_ID",param.getParam("_SERVICE_ID").asString());
                p.setParam("mode",param.getParam("mode").asString());  
                p.setParam("_PAGE",param.getParam("_PAGE").asString());
                p.setParam("_PAGE_ROW",param.getParam("_PAGE_ROW").asString());
                p.setParam("_REC_ROW",param.getParam("_REC_ROW").asString());
                p.setParam("_START_ROW",param.getParam("_START_ROW").asString());

                try {
                    Object service = null;
                    types[0] = Class.forName("elvolio.jaf.common.CParamSet");
                    types[1] = Class.forName("elvolio.jaf.common.CParamSet");

                    largs[0] = param;
                    largs[1] = p      ;

                    Class serviceClass = Class.forName(svcClass);
                    // with a service session, an instance of the same class is reused
                    if(svcSession.toUpperCase().equals("TRUE")){
                        // With sessions on, the scan keeps the last stored instance of the same
                        // class, and found stops it from being stored twice, so commit and
                        // rollback run once per instance.
                        for(int m=0;m<_objects.length;m++){
                            if(_objects[m] != null){
                                if(_objects[m].getClass() == serviceClass){
                                    service = _objects[m];
                                    found = 1;
                                }
                            }
                        }
                    }
                    if(service == null) {
                        service = serviceClass.newInstance();
                    }
 
                    // getDeclaredMethod finds only a perform(CParamSet, CParamSet) declared
                    // directly on the service class, not an inherited one.
                    method = service.getClass().getDeclaredMethod("perform", types);

                    // objCount advances only for new instances, so _objects is filled from the
                    // front and any unused slots stay null.
                    if(found == 0)
                        _objects[objCount++] = service;

                    serviceId[sIdx] = svcID;
                    teleData[sIdx] = (IDataSet)method.invoke(service, largs);
   
                    sIdx++;

                } catch (ClassNotFoundException ex) {
                    ex.printStackTrace();
                    throw new Exception("ClassNotFound : "+ex.getMessage() );
                } catch (InvocationTargetException ex) {
                    ex.printStackTrace();
                    // The rethrown exception reaches the outer InvocationTargetException handler,
                    // which rolls back and builds the error data set from the target's message.
                    throw new InvocationTargetException(ex.getTargetException(),ex.getTargetException().getMessage());
                } catch (NoSuchElementException ex) {
                    ex.printStackTrace();
                    throw new NoSuchElementException(ex.getMessage());
                } catch (Exception ex){
                    ex.printStackTrace();
                    // Any other failure is wrapped in a CUserException and handled by the outer
                    // Exception handler.
                    throw new CUserException(1000, ex.getMessage(), this.getClass().getName(),ex.getClass().getName());
                }
            }
           
            iDataSet = new CDataSet();
            // The result is one row that maps each service ID to the data set its perform
            // returned.
            iDataSet.addNewRow(serviceId, teleData);

            // Commit runs only after every perform call has returned; an exception from a commit
            // reaches the outer handlers, which call systemRollback.
            for(int idx=0;idx<_objects.length;idx++){
                if(_objects[idx]!=null){
                    method = _objects[idx].getClass().getDeclaredMethod("commit", new Class[0]); /* Commit */
                    method.invoke(_objects[idx], new Object[0]);
                }
            }

            if(reqMode.equals("save")) {
                String[] serviceIds = new String[serviceId.length+1];
                IDataSet[] retData = new CDataSet[teleData.length+1];

                int total = 0;
                for(int i = 0; i < serviceId.length; i++){
                    // The last character of the service ID decides whether its SUCCESS_COUNT is
                    // added to the total.
                    String gridType = serviceId[i].substring(serviceId[i].length()-1);
                    if(gridType.equals("I") || gridType.equals("U") ||
                       gridType.equals("D")){
                        // The cursor is advanced with next to read SUCCESS_COUNT and moved back
                        // with first afterward.
                        teleData[i].next();
                        total = total + teleData[i].getParam("SUCCESS_COUNT").asInt(0);
                        teleData[i].first();
                    }
                    serviceIds[i] = serviceId[i];
                    retData[i] = teleData[i];
                }

                // The extra entry's ID is the first service ID with its last character replaced by
                // T; for example, GRID01I gives GRID01T, and with counts 3 and 2 it holds 5.
                serviceIds[serviceIds.length-1] = serviceId[0].substring(0, serviceId[0].length()-1) + "T";
                IDataSet totalData = new CDataSet();
                totalData.addNewRow("SUCCESS_COUNT", new Integer(total));
                retData[retData.length-1] = totalData;

                iDataSet = new CDataSet();
                iDataSet.addNewRow(serviceIds, retData);
            }

        }catch(InvocationTargetException e){
            systemRollback();
            log.error("[CGridServiceManagerBean at InvocationTargetException] "+e.getMessage());
            iDataSet = new CDataSet(1000,e.getTargetException().getMessage(),this.getClass().getName(), e.getClass().getName()) ;
            return iDataSet;
        }catch(NoSuchElementException e){
            systemRollback();
            log.error("[CGridServiceManagerBean at NoSuchElementException] "+e.getMessage());
            iDataSet = new CDataSet(1000,e.getMessage(),this.getClass().getName(), e.getClass().getName()) ;
            return iDataSet;
        }catch(NullPointerException e){
            systemRollback();
            String errmsg = "";
            // svcID is checked first, so a missing service ID is reported even when the service
            // type is also missing.
            if(svcID == null) {
                errmsg = "Service Id Not Found";
            } else if(serviceType == null) {
                errmsg = "Service Type Not Found";
            } else {
                errmsg = CUtil.nvlNequal(e.getMessage(), "Null");
           }
            log.error("[CGridServiceManagerBean at NullPointerException] "+errmsg);
            log.error("[CGridServiceManagerBean at NoSuchElementException] "+e.getMessage());
            iDataSet = new CDataSet(1000,errmsg,this.getClass().getName(), e.getClass().getName()) ;
            return iDataSet;
        }catch(Exception e){
            systemRollback();
            log.error("[CGridServiceManagerBean at Exception] "+ e.getMessage());
            iDataSet = new CDataSet(1000,e.getMessage(),this.getClass().getName(), e.getClass().getName()) ;
            return iDataSet;
        }
        return iDataSet;
    }

    /**
     * Calls rollback on each stored instance. A failure is logged and not rethrown, so the caller
     * still receives the error data set; if _objects was never set, the resulting exception is
     * logged here as well.
     */
    private void systemRollback(){
        /* Rollback */
        try{
            Method  method = null;
            for(int i=0;i<_objects.length;i++){
                if(_objects[i] != null){
                    method = _objects[i].getClass().getDeclaredMethod("rollback", new Class[0]);
                    method.invoke(_objects[i], new Object[0]);
                }
            }
        }
        catch(Exception re){//rollback failed
            log.error("[CGridServiceManagerBean Rollback failed] "+re.getMessage());
            re.printStackTrace();
        }
    }
}
