/*
 * Picker dialog for an RPA robot client. On afterBindData it asks the RpaService getRobotList
 * business service for the clients of the "procid" custom parameter. It fills the entry grid with
 * clients whose licStatus is "0" and saves the full returned list as JSON in the page cache.
 * Entering text in the "searchap" box reads that cached list back, keeps entries whose alias or
 * name contains the text and refills the grid. The "ok" operation returns clientid and agentalias
 * of the first selected row to the parent form and closes. The page cache is the only state
 * carried between these requests.
 */
package kd.rpac.rpacp.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.rpac.rpacp.common.enums.DataStatusEnum;
import kd.rpac.rpacp.common.enums.LicStatusEnum;

public class RpacpClientPlugin extends AbstractFormPlugin implements SearchEnterListener {

	private static Log logger = LogFactory.getLog(RpacpClientPlugin.class);
	public static List<Map<String, Object>> dataMap = new ArrayList();
	private static final String ENTRYENTITY = "entryentity";
	private static final String CLIENTID = "clientid";
	private static final String AGENTALIAS = "agentalias";
	/**
	 * Page cache key for the JSON list of clients. loadClientDetail writes it and loadCachedData
	 * reads it, so search works without calling the service again.
	 */
	private static final String DATA_CACHE_KEY = "dataMap";

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		loadClientDetail();
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The form must contain a Search control keyed "searchap"; otherwise the cast or the
		// listener registration fails.
		Search search = (Search) this.getControl("searchap");
		search.addEnterListener(this);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		if ("ok".equals(afterDoOperationEventArgs.getOperateKey())) {
			// Only index[0] is used, so with several rows selected the first selected row is
			// returned.
			int[] index = ((EntryGrid) getControl(ENTRYENTITY)).getSelectRows();
			if (ArrayUtils.isEmpty(index)) {
				getView().showTipNotification(ResManager.loadKDString("请选择一条RPA客户端数据", "RpacpClientPlugin_0", "rpac-rpacp-formplugin"));
			} else {
				Map<String, Object> returnData = new HashMap<String, Object>();
				returnData.put(CLIENTID, getModel().getValue(CLIENTID, index[0]));
				returnData.put(AGENTALIAS, getModel().getValue(AGENTALIAS, index[0]));
				// 返回数据并关闭本页面
				this.getView().returnDataToParent(returnData);
				this.getView().close();
			}
		}
	}

	/**
	 * @Description: 加载Client表格
	 */
	private void loadClientDetail() {
		// The opener must pass "procid" as a custom parameter; a missing one makes toString throw
		// before any data is loaded.
		String procid = this.getView().getFormShowParameter().getCustomParam("procid").toString();
		List<Map<String, Object>> result = new ArrayList<>();
		// If the call fails, result stays an empty list: the grid is not refilled and the cache is
		// set to "[]".
		try {
			result = (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("rpac", "rpacp", "RpaService", "getRobotList",
					new Object[]{procid});
		} catch (Exception ex) {
			logger.error("微服务获取机器人列表失败!" + ex.getMessage());
			getView().showTipNotification(String.format(
					ResManager.loadKDString("获取机器人列表失败!%n%s", "RpacpClientPlugin_1", "rpac-rpacp-formplugin"), ex.getMessage()));
		}
		// rows keeps every returned map, including clients whose licStatus is not "0". The license
		// filter is therefore applied again by batchFillEntity on each search rather than only
		// once here.
		List<Map<String, Object>> rows = new ArrayList<>();
		if (!CollectionUtils.isEmpty(result)) {
			for (Map<String, Object> map : result) {
				rows.add(map);
			}
			batchFillEntity(ENTRYENTITY, (AbstractFormDataModel) getModel(), result);
			getView().updateView(ENTRYENTITY);
		} else {
			logger.info("RPA getRobotList result is null, procid " + procid);
		}
		// The cache is written even when nothing came back, so a stale list from an earlier load
		// is replaced by "[]".
		getPageCache().put(DATA_CACHE_KEY, JSON.toJSONString(rows));
	}

	/**
	 * @Description: 给表格加载数据
	 */
	public static void batchFillEntity(String entryName, AbstractFormDataModel model, List<Map<String, Object>> data) {
		// Existing rows are deleted first, so repeated calls from search replace the grid instead
		// of appending to it.
		model.deleteEntryData(entryName);
		DynamicObject dataEntity = model.getDataEntity(true);
		EntryProp entryProp = (EntryProp) dataEntity.getDataEntityType().getProperties().get(entryName);
		EntryType entryType = (EntryType) entryProp.getItemType();
		if (null != data && data.size() > 0) {
			// 只加入许可状态为"0"的数据，行号单独计数
			int rowIndex = 0;
			for (int i = 0; i < data.size(); i++) {
                // Every entry must carry licStatus and dataStatus, because both are read with
                // toString; the comparison is on the string "0", not a number.
                if (data.get(i).get("licStatus").toString().equals("0")) {
                    DynamicObject row = new DynamicObject(entryType);
                    model.createNewEntryRow(entryName, row);
                    model.setValue("clientid", data.get(i).get("id"), rowIndex);
                    model.setValue("agentalias", data.get(i).get("agentAlias"), rowIndex);
                    model.setValue("agentname", data.get(i).get("agentName"), rowIndex);
                    model.setValue("curorgname", data.get(i).get("curOrgName"), rowIndex);
                    // Both status columns store the enum's message text for the code rather than
                    // the raw code.
                    model.setValue("status", DataStatusEnum.getMsgResult(data.get(i).get("dataStatus").toString()), rowIndex);
                    model.setValue("licstatus", LicStatusEnum.getMsgResult(data.get(i).get("licStatus").toString()), rowIndex);
                    model.setValue("agentos", data.get(i).get("agentOs"), rowIndex);
                    model.setValue("agentno", data.get(i).get("agentNo"), rowIndex);
                    rowIndex++;
                }
			}
		}
	}

	/**
	 * @Description: 根据输入文本刷新该列表
	 */
	@Override
	public void search(SearchEnterEvent searchEnterEvent) {
		Search search = (Search) searchEnterEvent.getSource();
		if (StringUtils.equals("searchap", search.getKey())) {
			String searchText = searchEnterEvent.getText();
			getEntryRows(searchText);
			// batchFillEntity changes only the model, so the form action is sent here to push the
			// refilled grid to the client.
			getView().sendFormAction(getView());
		}

	}

	/**
	 * @Description: 刷新客户端表格的数据
	 */
	private void getEntryRows(String searchText) {
		List<Map<String, Object>> cachedData = loadCachedData();
		// With nothing cached the grid is left as it is.
		if (cachedData.size() != 0) {
			List<Map<String, Object>> data = new ArrayList<>();
			for (int i = 0; i < cachedData.size(); i++) {
				// Missing alias or name becomes "" instead of throwing. Matching is a
				// case-sensitive substring test, and an empty search text matches every entry
				// because indexOf("") is 0, which restores the full list.
				String agentAlias = Objects.toString(cachedData.get(i).get("agentAlias"), "");
				String agentName = Objects.toString(cachedData.get(i).get("agentName"), "");
				if (agentAlias.indexOf(searchText) != -1 || agentName.indexOf(searchText) != -1)
					data.add(cachedData.get(i));
			}
			batchFillEntity(ENTRYENTITY, (AbstractFormDataModel) getModel(), data);
		}
	}

	private List<Map<String, Object>> loadCachedData() {
		String cached = getPageCache().get(DATA_CACHE_KEY);
		if (StringUtils.isEmpty(cached)) {
			return new ArrayList<>();
		}
		// The TypeReference keeps the generic element type for parsing; a null parse result is
		// turned into an empty list so callers can call size().
		List<Map<String, Object>> list = JSON.parseObject(cached, new TypeReference<List<Map<String, Object>>>() {});
		return list == null ? new ArrayList<>() : list;
	}

}
