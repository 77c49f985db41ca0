/*
 * Backs a modal form that configures one RPA process call: the user picks a process and a client
 * terminal, edits a grid of process parameters, and confirms to return a JSON object to the parent
 * form. When the form is opened with a saved config, afterCreateNewData looks the process up by
 * its code, loads its current parameters from the RpaService microservice, and keeps saved values
 * only where a parameter's name and type still match. Password parameters show a mask in the grid,
 * while the real value sits in the page cache keyed by parameter name. getEntryData, showParmForm
 * and closedCallBack all read or write that cache, so they must agree on the key.
 */
package kd.rpac.rpacp.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.bec.util.PluginUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Reacts to grid and button clicks, opens the process, terminal, parameter-value and expression
 * forms, and handles what those forms hand back in closedCallBack.
 */
public class RpacpServiceConfigPlugin extends AbstractFormPlugin {

	private static Log logger = LogFactory.getLog(RpacpServiceConfigPlugin.class);
	
    public static final String PROCESS = "process";  
    public static final String VERSIOUS = "versious";
    public static final String PROCCODE = "proccode"; 
    public static final String PROCID = "procid"; 
    public static final String CLIENT = "client";
    public static final String CLIENTID = "clientid"; 
    public static final String ENTRYENTITY = "entryentity";
    public static final String NAME_PARM = "name_parm";
    public static final String TYPE_PARM = "type_parm";
    public static final String DES_PARM = "des_parm";
    public static final String REQUIRED_PARM = "required_parm";
    public static final String VALUE_PARM = "value_parm";
    public static final String VALUE_INPARM = "value_inparm";
    public static final String VALUE_OBJECT = "value_object";
    public static final String BTN_NO = "btn_no"; 
    public static final String BTN_OK = "btn_ok";
    public static final String FILEEXTNAME="fileextname";           //文件后缀名
    public static final String ITEMPOS="itempos";
    public static final String CHILDNODE="childnode";
    /**
     * Type value that marks a password parameter.
     */
    public static final String PASSWD = "passwd"; 
    /**
     * Shown in the value column of a password row that has a value; getEntryData never returns it,
     * because it reads the real value from the page cache instead.
     */
    public static final String MASK = "******";
    public static final String VALUE = "value"; 
    /**
     * Key under which the selected client's clientid is written into the returned and saved JSON.
     */
    public static final String ROBOTID = "robotId"; 
    public static final String PARMS = "parms";
    public static final String RPACP = "rpacp";
    public static final String RPASERVICE = "RpaService";
    /**
     * Key of the process code in the JSON this form returns and in the config it is opened with;
     * afterCreateNewData matches it against the procCode of each process-list entry.
     */
    public static final String PROCC = "procCode"; 
    
    /**
     * Page cache key of the config text the form was opened with, put in afterCreateNewData. The
     * btn_no branch compares the current state against it to decide whether to ask before closing.
     */
    public static final String CONFIG = "config";
    
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The value_parm field is registered but click has no branch for it, so clicks on it fall
        // through without effect.
        this.addClickListeners(new String[] {BTN_OK, VALUE_PARM,VALUE_INPARM,VALUE_OBJECT,PROCESS,CLIENT,BTN_NO});
    }
    
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		
		// The key of the clicked control chooses the branch below; the JSON object is filled only
		// by the btn_ok and btn_no branches.
		String key = ((Control) evt.getSource()).getKey();
		
        JSONObject obj = new JSONObject();
    	if (PROCESS.equals(key))
        {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("rpacp_process");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            CloseCallBack closeCallBack = new CloseCallBack(this, "callback_rpa_process_form");
            showParameter.setCloseCallBack(closeCallBack);
            this.getView().showForm(showParameter);
        }
    	else if (CLIENT.equals(key))
        {
    		// The terminal form needs the process id, so a client cannot be chosen before a
    		// process is set.
    		if(StringUtils.isEmpty((String)this.getModel().getValue(PROCESS))){
    			this.getView().showTipNotification(ResManager.loadKDString("请先选择RPA流程", "RpacpServiceConfigPlugin_0", "rpac-rpacp-formplugin"));
    			return;
    		}
				
    		FormShowParameter showParameter = new FormShowParameter();
    		showParameter.setFormId("rpacp_terminal");
    		showParameter.setCustomParam(PROCID, this.getModel().getValue(PROCID));
    		showParameter.getOpenStyle().setShowType(ShowType.Modal);
    		CloseCallBack closeCallBack = new CloseCallBack(this, "callback_rpa_client_form");
    		showParameter.setCloseCallBack(closeCallBack);
    		this.getView().showForm(showParameter);
        }
		else if (VALUE_OBJECT.equals(key)) {
			showExpressionForm(evt.getSource());
		}
		else if (VALUE_INPARM.equals(key)) {
			showParmForm();
		}
		else if (BTN_OK.equals(key))
        {
    		// Builds the same object that afterCreateNewData later reads back from the config
    		// parameter, so the key names here must match the ones read there.
    		obj.put(PROCC, this.getModel().getValue(PROCCODE));
    		obj.put(PROCESS, this.getModel().getValue(PROCESS));
    		obj.put(PROCID, this.getModel().getValue(PROCID));
    		obj.put(CLIENT, this.getModel().getValue(CLIENT));
    		obj.put(ROBOTID, this.getModel().getValue(CLIENTID));
    		obj.put("processVersion", this.getModel().getValue(VERSIOUS));
    		List<Map<String, Object>> extParams = getEntryData();
    		StringBuilder sb = new StringBuilder();
    		for(int i = 0;i<extParams.size();i++) {
    			Map<String,Object> extParam = extParams.get(i);
    			// Password rows carry their real cached value here, so a password counts as filled
    			// even though the grid shows only the mask. The check relies on getEntryData
    			// writing "1" for required rows.
    			if((PluginUtil.isEmpty((String)extParam.get(VALUE_PARM)))&&(extParam.get(REQUIRED_PARM).equals("1"))){
    				sb.append(String.format(ResManager.loadKDString("参数:%s为必填，不能为空！", 
      					"RpacpServiceConfigPlugin_1", "rpac-rpacp-formplugin"), extParam.get(NAME_PARM)));
    			}
    		}
    		// Every missing required parameter adds its own message, so with two empty required
    		// rows both names appear in one tip and the form stays open.
    		if(sb.length() != 0){
    			this.getView().showTipNotification(sb.toString());
    			return;
    		}
    		obj.put(PARMS, extParams);
    		// Returns the object to the parent form before closing; closing first would lose the
    		// data.
    		this.getView().returnDataToParent(obj);
    		this.getView().close();
        }
    	else if (BTN_NO.equals(key)) {
    		// Builds the same object as btn_ok, without the required check, only to compare it
    		// with the cached config.
    		obj.put(PROCC, this.getModel().getValue(PROCCODE));
    		obj.put(PROCESS, this.getModel().getValue(PROCESS));
    		obj.put(PROCID, this.getModel().getValue(PROCID));
    		obj.put(CLIENT, this.getModel().getValue(CLIENT));
    		obj.put(ROBOTID, this.getModel().getValue(CLIENTID));
    		obj.put("processVersion", this.getModel().getValue(VERSIOUS));
    		List<Map<String, Object>> extParams = getEntryData();
    		obj.put(PARMS, extParams);
    		// The cached config is the text the form was opened with. A new configuration (no
    		// config) or a textually identical object closes at once.
    		String config = this.getPageCache().get(CONFIG);
    		// The test is a plain string comparison against the freshly serialized object, so any
    		// textual difference, even with equal content, leads to the confirmation.
    		if((config == null)||(config.length()==0)||(StringUtils.equals(config, obj.toJSONString()))) {
    			this.getView().close();
    		}
    		else {
    			// The callback id "btn_no" ties the answer to confirmCallBack, which closes the
    			// form only on No.
    			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("btn_no", this);
    			this.getView().showConfirm(ResManager.loadKDString("RPA流程有更新，请重新设置参数值",
      					"RpacpServiceConfigPlugin_2", "rpac-rpacp-formplugin"),MessageBoxOptions.YesNo,confirmCallBacks);
    		}
    	}
    	
	}
	
    @Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		// Yes, or any other callback id, leaves the form open so the user can keep editing.
		if(StringUtils.equals("btn_no", messageBoxClosedEvent.getCallBackId()) && 
				MessageBoxResult.No.equals(messageBoxClosedEvent.getResult())) {
			this.getView().close();	
		}
	}
    
	/**
	 * Runs once when the form's data is created. With a non-blank config it restores the header
	 * and parameter grid, and without one it leaves the form empty.
	 */
	public void afterCreateNewData(EventObject e) {
		
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String config = (String) parameter.getCustomParam("config");
		// Cached before parsing, so the btn_no branch can later compare against exactly the text
		// that came in.
		this.getPageCache().put(CONFIG, config);
		if(StringUtils.isNotBlank(config)) {
			JSONObject obj = (JSONObject)JSON.parse(config);
			// The saved process code is the only link back to the process; name, id and version
			// are taken from the current process list.
			String procCode = obj.get(PROCC).toString();
			
			List<Map<String, Object>> listResult = new ArrayList<>();
			try {
				// Fetches all processes visible to the current user. On failure the list stays
				// empty, which leads to the "process no longer exists" tip below after the error
				// tip.
				listResult = (List<Map<String, Object>>)DispatchServiceHelper.invokeBizService(
						"rpac", RPACP, RPASERVICE, "getProcessList",new Object[] { RequestContext.get().getUserId() ,null});
 			} catch (Exception ex) {
 				logger.error("微服务获取流程列表失败!"+ex.getMessage());
 				this.getView().showTipNotification(
						String.format(ResManager.loadKDString("获取流程列表失败!%n%s", 
      					"RpacpServiceConfigPlugin_3", "rpac-rpacp-formplugin"), ex.getMessage()));
			}
			
			// Stays empty when no entry has the saved procCode, and that emptiness selects the
			// else branch at the end.
			Map<String, Object> mapResult = new HashMap<>();
			if((listResult != null)&&(listResult.size() != 0)) {
				for (Map<String,Object> map : listResult) {
					if(StringUtils.equals(map.get(PROCC).toString(), procCode)){
						mapResult = map;
						break;
					}
				}
			}
			
			// The version comes from the current list, not from the saved config, so parameters
			// are loaded for the process as it is now.
			if((mapResult != null)&&(mapResult.size() != 0)) {
				String procVer = mapResult.get("procVer").toString();
				// PROCCODE and VERSIOUS are set before PROCESS because propertyChanged, on a
				// PROCESS change, reads those two to fetch the parameter list.
				this.getModel().setValue(PROCCODE, procCode);
				this.getModel().setValue(VERSIOUS, procVer);
				this.getModel().setValue(PROCESS, mapResult.get("procName"));
				this.getModel().setValue(PROCID, mapResult.get("id"));
				// The client and its id are restored from the saved config as is, since the
				// process list does not carry them.
				this.getModel().setValue(CLIENT, obj.get(CLIENT));
				this.getModel().setValue(CLIENTID, obj.get(ROBOTID));
				
				// The saved parameter maps use the same keys getEntryData writes (name_parm,
				// type_parm, value_parm) and are used only to look up earlier values.
				List<Map<String, String>> oldResult = (List<Map<String, String>>)SerializationUtils.fromJsonString(obj.get(PARMS).toString(), List.class);
				List<Map<String, String>> result = new ArrayList<>();
				
				try {
 					// If this call fails, result stays empty, and the grid is neither cleared nor
 					// rebuilt.
 					result = (List<Map<String, String>>)DispatchServiceHelper.invokeBizService(
 							"rpac", RPACP, RPASERVICE, "getProcessParms",new Object[] { procCode,procVer});
 				} catch (Exception ex) {
 					logger.error("微服务获取流程:" + procCode +" 的参数失败!"+ex.getMessage());
 					String sMessage = ex.getMessage();
                    if (sMessage == null)
                    {
                        sMessage = ex.toString();
                    }
 					this.getView().showTipNotification(String.format(ResManager.loadKDString("获取流程:%1$s 的参数失败! 发生错误：%2$s", 
        					"RpacpServiceConfigPlugin_8", "rpac-rpacp-formplugin"), procCode, sMessage));
 				}
 				
 				if((result != null)&&(result.size() != 0)) {
 					// The grid is cleared before rebuilding so row indices run from 0 and match
 					// index i of the service result.
 					this.getModel().deleteEntryData(ENTRYENTITY);
 		    		DynamicObject billObj = this.getModel().getDataEntity(true);
 		    		EntryProp entryProp = (EntryProp)billObj.getDataEntityType().getProperties().get(ENTRYENTITY);
 		    		EntryType entryType = (EntryType)entryProp.getItemType();
 		    		// Each result row becomes one grid row. Field keys such as Name, Type, IsEmpty
 		    		// and Value are those of the service's maps.
 		    		for (int i = 0; i < result.size(); i++) {
 		                DynamicObject row = new DynamicObject(entryType);
 		                this.getModel().createNewEntryRow(ENTRYENTITY, row);
 		                
 		                // An IsEmpty of "0" makes the row optional, and any other value makes it
 		                // required.
 		                if(result.get(i).get("IsEmpty").equals("0")) {
 		                	this.getModel().setValue(REQUIRED_PARM, false, i);
 		                }
 		                else {
 		                	this.getModel().setValue(REQUIRED_PARM, true, i);
 		                }
 		                this.getModel().setValue(NAME_PARM, result.get(i).get("Name"), i);
 		                this.getModel().setValue(TYPE_PARM, result.get(i).get("Type"), i);
 		                this.getModel().setValue(DES_PARM, result.get(i).get("Desc"), i);
 		                this.getModel().setValue("help", result.get(i).get("Help"), i);
 		               	this.getModel().setValue(FILEEXTNAME, result.get(i).get("FileExtName"), i);
                        this.getModel().setValue(ITEMPOS, result.get(i).get("ItemPos"), i);
                        this.getModel().setValue(CHILDNODE, result.get(i).get("ChildNode"), i);
                        
                        // A saved value is reused only when both name and type match. For example,
                        // a saved "path" of type "string" keeps its value, but if the service now
                        // reports "path" as type "file", the service's default Value is used
                        // instead.
                        Map<String, String>  theLastMap = new HashMap<>();                    
                        for (Map<String, String> oldmap : oldResult) {
                        	if(oldmap.get(NAME_PARM).equals(result.get(i).get("Name")) && 
                   			     oldmap.get(TYPE_PARM).equals(result.get(i).get("Type")))
                        	{
                        		theLastMap = oldmap;
                        		break;
                        	}
                        }
                        
                        String valueResult= "";
                        if((theLastMap == null)||(theLastMap.size() == 0))
                        {
                        	valueResult =  result.get(i).get("Value");
                        }
                        else
                        {   
                            valueResult =  theLastMap.get(VALUE_PARM);         	
                        }
                        
                        // A non-empty password shows the mask in the grid and keeps its real value
                        // in the page cache under the parameter name. An empty password is written
                        // as is, so the grid stays blank.
                        if((result.get(i).get("Type").equals(PASSWD))&&(valueResult.length() != 0))
                        {
        					this.getModel().setValue(VALUE_PARM, MASK, i);
                        	this.getPageCache().put(result.get(i).get("Name"), valueResult);
                        }
                        else
                        	this.getModel().setValue(VALUE_PARM, valueResult, i);
        				
        			}
 		    		this.getView().updateView(ENTRYENTITY);
 				}
			}
			else
			{
				this.getView().showTipNotification(ResManager.loadKDString("当前流程已不存在，请重新选择流程！", 
     					"RpacpServiceConfigPlugin_5", "rpac-rpacp-formplugin"));
			}
		}
	}

	/**
	 * Opens the value editor for the currently focused parameter row, passing the row's type and
	 * its current value.
	 */
	private void showParmForm() {
		String type = this.getModel().getValue(TYPE_PARM).toString();
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("rpacp_processparm");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCustomParam("type", type);
		// For a password the editor receives the cached real value, never the mask. A blank grid
		// value resets the cache entry first, so a cleared password opens as empty.
		if(StringUtils.equals(PASSWD,type)) {
			if(this.getModel().getValue(VALUE_PARM).toString().length() == 0)
				this.getPageCache().put(this.getModel().getValue(NAME_PARM).toString(), "");
			showParameter.setCustomParam(VALUE, this.getPageCache().get(this.getModel().getValue(NAME_PARM).toString()));
		}
		else {
			showParameter.setCustomParam(VALUE, this.getModel().getValue(VALUE_PARM).toString());
		}

		CloseCallBack closeCallBack = new CloseCallBack(this, "callback_rpa_parm_form");
		showParameter.setCloseCallBack(closeCallBack);
		this.getView().showForm(showParameter);
	}
	
    /**
     * Opens the expression editor for the selected row's value; password rows are refused with a
     * tip instead.
     */
    private void showExpressionForm(Object object)
    {
    	   String type = this.getModel().getValue(TYPE_PARM).toString();
	   	   if(StringUtils.equals(type, PASSWD)) {
	   		this.getView().showTipNotification(ResManager.loadKDString("对于密码类型的参数不能选择对象属性!", 
         					"RpacpServiceConfigPlugin_7", "rpac-rpacp-formplugin"));
	   	   }
	   	   else {
	   		   FormShowParameter showParameter = this.getView().getFormShowParameter();
	           // entityNumber and eventnumber are passed through from this form's own show
	           // parameters to the expression form, and a blank entityNumber is left out.
	           String entityNumber = (String)showParameter.getCustomParam("entityNumber");
	           String event = (String)showParameter.getCustomParam("eventnumber");
	           Map<String, Object> content = new HashMap<>();
	           content.put("eventnumber", event);
	           content.put("ruleType", "EventConfig");
	           if ((entityNumber != null) && (!"".equals(entityNumber.trim()))) {
	        	   content.put("entityNumber", entityNumber);
	           }

	           TextEdit source = (TextEdit)object;
	           String entryKey = source.getEntryKey();
	           AbstractGrid grid = (AbstractGrid)getControl(entryKey);
	           // Only the first selected row is edited.
	           int[] selectRow = grid.getEntryState().getSelectedRows();

	           // Encodes the field key and row in the callback id. For row 3 it is
	           // "RPACP_.value_parm.3", which closedCallBack splits on dots to find where to write
	           // the result.
	           String closedCallBackKey = String.format("%s.%s.%s", "RPACP_", "value_parm", selectRow[0]);

	           String value = (String)this.getModel().getValue("value_parm", selectRow[0]);
	           String expression = "";

	           // strip the ${...} wrapper of an existing expression
	           if ((value != null) && (value.startsWith("${")) && (value.endsWith("}"))) {
	        	   // For example, "${bill.amount}" yields "bill.amount"; any value without the
	        	   // wrapper opens the editor with an empty expression.
	        	   expression = value.substring(2, value.length() - 1);
	           }

	           content.put("expression", expression);
	           FormShowParameter parameter = new FormShowParameter();
	           parameter.setCustomParams(content);

	           parameter.setCloseCallBack(new CloseCallBack(this, closedCallBackKey));
	           parameter.setFormId("wf_valueexpression");
	           parameter.getOpenStyle().setShowType(ShowType.Modal);
	           parameter.setHasRight(true);
	           this.getView().showForm(parameter);
    	   }
	         
    }
    
    /**
     * Dispatches on the action id set when each child form was opened. In each branch, a closed
     * form that returns no data changes nothing.
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent)
    {
        if (StringUtils.equals(closedCallBackEvent.getActionId(),"callback_rpa_process_form") && 
				   closedCallBackEvent.getReturnData() != null) {	
			HashMap<String,Object> paramMap = (HashMap)closedCallBackEvent.getReturnData();
			// The code, id and version are set before the process name, because the PROCESS change
			// in propertyChanged rebuilds the grid from these values.
			this.getModel().setValue(PROCCODE,paramMap.get(PROCCODE));
			this.getModel().setValue(PROCID,paramMap.get(PROCID));
			this.getModel().setValue(VERSIOUS,paramMap.get("procver"));
			this.getModel().setValue(PROCESS,paramMap.get("procname"));
        } 
        else if((StringUtils.equals(closedCallBackEvent.getActionId(), "callback_rpa_client_form")) &&
				   (closedCallBackEvent.getReturnData() != null)) {	
			HashMap<String,Object> paramMap = (HashMap)closedCallBackEvent.getReturnData();
			this.getModel().setValue(CLIENT,paramMap.get("agentalias"));
			this.getModel().setValue(CLIENTID,paramMap.get("clientid"));
        }
		else if((StringUtils.equals(closedCallBackEvent.getActionId(),"callback_rpa_parm_form"))&&
				(closedCallBackEvent.getReturnData() != null)) {	
			   HashMap<String,Object> paramMap = (HashMap)closedCallBackEvent.getReturnData();
			   // With no row index these reads and writes go to the focused row, the same row
			   // showParmForm opened the editor for.
			   if((this.getModel().getValue(TYPE_PARM).equals(PASSWD))&&(paramMap.get(VALUE) != null && paramMap.get(VALUE).toString().length() != 0)){
					 this.getModel().setValue(VALUE_PARM, MASK);
					 this.getPageCache().put(this.getModel().getValue(NAME_PARM).toString(), paramMap.get(VALUE).toString());
			   }
			   else if((this.getModel().getValue(TYPE_PARM).equals(PASSWD))&&(paramMap.get(VALUE) == null || paramMap.get(VALUE).toString().length() == 0)){
					 this.getModel().setValue(VALUE_PARM, "");
					 this.getPageCache().put(this.getModel().getValue(NAME_PARM).toString(), "");
			   }
			   else
			   {
				   this.getModel().setValue(VALUE_PARM, paramMap.get(VALUE));
			   }
		 } 
       else if ((closedCallBackEvent.getActionId().startsWith("RPACP_")) 
             && (closedCallBackEvent.getReturnData() != null))
       {
          // Handles the expression form opened by showExpressionForm, whose action id starts with
          // "RPACP_".
          HashMap<String, Object> paramMap = (HashMap)closedCallBackEvent.getReturnData();
          // The id has three dot-separated parts, prefix, field key and row index, as built in
          // showExpressionForm.
          String[] cbkeys = closedCallBackEvent.getActionId().split("\\.");

          String fieldKey = cbkeys[1];
          int row = Integer.parseInt(cbkeys[2]);

          // The returned expression is wrapped back as ${...}, the form that showExpressionForm
          // strips when the editor is reopened.
          String value = String.format("${%s}", paramMap.get("expression"));

          this.getModel().setValue(fieldKey, value, row);
       }
    }
    
    /**
     * 属性值变更监听器
     *
     * @param e 属性值变动监听器参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e)
    {
    	String propName = e.getProperty().getName();
    	
    	// Only a change of the process field matters here. The grid is always cleared, then
    	// refilled from service defaults, and values entered for the previous process are dropped.
    	if(StringUtils.equals(propName, PROCESS)) {
			this.getModel().deleteEntryData(ENTRYENTITY);
			String proccode = this.getModel().getValue(PROCCODE).toString();
    		String versious = this.getModel().getValue(VERSIOUS).toString();
    		
    		DynamicObject billObj = this.getModel().getDataEntity(true);
    		EntryProp entryProp = (EntryProp)billObj.getDataEntityType().getProperties().get(ENTRYENTITY);
    		EntryType entryType = (EntryType)entryProp.getItemType();
    		
    		// With no process code the grid is left empty.
    		if(StringUtils.isNotEmpty(proccode)) {
    			List<Map<String, String>> result = new ArrayList<>();
 				
 				try {
 					result = (List<Map<String, String>>)DispatchServiceHelper.invokeBizService(
 							"rpac", RPACP, RPASERVICE, "getProcessParms",new Object[] { proccode,versious});
 				} catch (Exception ex) {
 					logger.error("微服务获取流程:" + proccode +" 的参数失败!"+ex.getMessage());
 					String sMessage = ex.getMessage();
                    if (sMessage == null)
                    {
                        sMessage = ex.toString();
                    }
 					this.getView().showTipNotification(String.format(ResManager.loadKDString("获取流程:%1$s 的参数失败! 发生错误：%2$s", 
        					"RpacpServiceConfigPlugin_8", "rpac-rpacp-formplugin"), proccode, sMessage));
 				}
 				
 				if((result != null)&&(result.size() != 0)) {
 					for (int i = 0; i < result.size(); i++) {
 		                DynamicObject row = new DynamicObject(entryType);
 		                this.getModel().createNewEntryRow(ENTRYENTITY, row);
 		                
 		                if(result.get(i).get("IsEmpty").equals("0")) {
 		                	this.getModel().setValue(REQUIRED_PARM, false, i);
 		                }
 		                else {
 		                	this.getModel().setValue(REQUIRED_PARM, true, i);
 		                }
 		                this.getModel().setValue(NAME_PARM, result.get(i).get("Name"), i);
 		                this.getModel().setValue(TYPE_PARM, result.get(i).get("Type"), i);
 		                this.getModel().setValue(DES_PARM, result.get(i).get("Desc"), i);
 		                this.getModel().setValue("help", result.get(i).get("Help"), i);
 		               	this.getModel().setValue(FILEEXTNAME, result.get(i).get("FileExtName"), i);
                        this.getModel().setValue(ITEMPOS, result.get(i).get("ItemPos"), i);
                        this.getModel().setValue(CHILDNODE, result.get(i).get("ChildNode"), i);
                        // Unlike afterCreateNewData, no saved values are merged here; each row
                        // starts from the service's default Value.
                        String valueResult =  result.get(i).get("Value");
                        
                        if((result.get(i).get("Type").equals(PASSWD))&&(valueResult.length() != 0))
                        {
        					this.getModel().setValue(VALUE_PARM, MASK, i);
                        	this.getPageCache().put(result.get(i).get("Name"), valueResult);
                        }
                        else
                        	this.getModel().setValue(VALUE_PARM, valueResult, i);
        				
        			}
 		    		this.getView().updateView(ENTRYENTITY);
 				}
     		}
    	}
    	
    }
    /**
     * Reads every grid row into a map keyed by the form's field keys. The result is what btn_ok
     * returns, what btn_no compares against the cached config, and what afterCreateNewData later
     * merges old values from.
     */
    private List<Map<String, Object>> getEntryData()
    {

      AbstractGrid grid = (AbstractGrid) getControl(ENTRYENTITY);
      // Goes through the grid control's model and returns all rows, not just the selected ones.
      DynamicObjectCollection col = grid.getModel().getEntryEntity(ENTRYENTITY);

      List<Map<String, Object>> result = new ArrayList<>(col.size());

      Iterator<DynamicObject> rowIterator = col.iterator();
      
      while (rowIterator.hasNext())
      {
         DynamicObject entryRow = rowIterator.next();
         Object nameResult = entryRow.get(NAME_PARM);
         Object typeResult =  entryRow.get(TYPE_PARM);
         Object valResult =  null;
         // Password rows take their value from the page cache, keyed by parameter name, never from
         // the grid, which holds only the mask.
         if(typeResult.equals(PASSWD)) {
        	 // A blank grid cell means the password was cleared, so the cache entry is dropped and
        	 // the row returns "".
        	 if((entryRow.get(VALUE_PARM) == null)||(entryRow.get(VALUE_PARM).toString().length() == 0)){
        		 this.getPageCache().remove(nameResult.toString());
        	 }
        	 if (this.getPageCache().get(nameResult.toString()) != null)
   		     {  			
   		    	 valResult =  this.getPageCache().get(nameResult.toString());
   		     }
   		     else {
   		    	 valResult = "";
   		     }
         }
         else {
        	 valResult =  entryRow.get(VALUE_PARM);
         }     
         Object mustValue =  entryRow.get(REQUIRED_PARM);
         String mustResult = "";
         // The required flag becomes "1" or "0", the form the btn_ok check compares against and
         // afterCreateNewData reads from saved configs.
         if (Boolean.parseBoolean(mustValue.toString())) {
	       		mustResult = "1";
	     }
	     else {
	       	   mustResult = "0";
	     }
         Object desResult =  entryRow.get(DES_PARM);
         Object helpResult = entryRow.get("help");
         Object fileextnameResult =entryRow.get(FILEEXTNAME);
         Object itemposResult=entryRow.get(ITEMPOS);
         Object childnodeResult=entryRow.get(CHILDNODE);
         Map<String, Object> map = new HashMap<>();
         map.put(NAME_PARM,nameResult);
         map.put(VALUE_PARM,valResult);
         map.put(TYPE_PARM,typeResult);
         map.put(REQUIRED_PARM,mustResult);
         map.put(DES_PARM,desResult);
         map.put("help", helpResult);
         map.put(FILEEXTNAME, fileextnameResult);
         map.put(ITEMPOS, itemposResult);
         map.put(CHILDNODE, childnodeResult);
         result.add(map);
      }
      return result;
    }

}
