/*
 * Picker dialog for an RPA process. On afterBindData it asks the RpaService getProcessList
 * business service for the current user's processes. It fills the entry grid with every returned
 * row and saves the full list as JSON in the page cache. Search text from "searchap" filters the
 * cached list by process name and refills the grid. The "ok" operation returns name, code, id and
 * version of the first selected row only when that row's work status is the release status;
 * otherwise it shows a tip and keeps the dialog open.
 */
package kd.rpac.rpacp.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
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
import kd.rpac.rpacp.common.enums.WorkStatusEnum;

public class RpacpProcessPlugin extends AbstractFormPlugin implements SearchEnterListener {

	private static Log logger = LogFactory.getLog(RpacpProcessPlugin.class);
	public static List<Map<String, Object>> dataMap = new ArrayList<>();
	public static final String ENTRYENTITY = "entryentity";
	public static final String PROCNAME = "procname";
	public static final String PROCCODE = "proccode";
	public static final String PROCID = "procid";
	public static final String PROCVER = "procver";
	/**
	 * Page cache key for the JSON process list; loadProcessDetail writes it and loadCachedData
	 * reads it back for search.
	 */
	private static final String DATA_CACHE_KEY = "dataMap";

	@Override
	public void afterBindData(EventObject e) {
		loadProcessDetail();
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Search search = (Search) this.getControl("searchap");
		search.addEnterListener(this);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		if ("ok".equals(args.getOperateKey())) {
			int[] index = ((EntryGrid) getControl(ENTRYENTITY)).getSelectRows();
			// A null or empty selection shows a tip and returns nothing.
			if (index == null || index.length <= 0) {
				getView().showTipNotification(
						ResManager.loadKDString("请选择一条RPA流程数据", "RpacpProcessPlugin_0", "rpac-rpacp-formplugin"));
			} else if (getModel().getValue("workstatus", index[0]).equals(WorkStatusEnum.RELEASE.getMsg())) {
				// Reached only when the row's workstatus equals RELEASE.getMsg(). The column holds
				// the message text written by batchFillEntity, not the raw code, so the comparison
				// is against the message.
				Map<String, Object> returnData = new HashMap<String, Object>();
				returnData.put(PROCNAME, getModel().getValue(PROCNAME, index[0]));
				returnData.put(PROCCODE, getModel().getValue(PROCCODE, index[0]));
				returnData.put(PROCID, getModel().getValue(PROCID, index[0]));
				returnData.put(PROCVER, getModel().getValue(PROCVER, index[0]));
				// 返回数据并关闭本页面
				this.getView().returnDataToParent(returnData);
				this.getView().close();
			} else {
				this.getView().showTipNotification(
						ResManager.loadKDString("请选择已发布流程！", "RpacpProcessPlugin_1", "rpac-rpacp-formplugin"));
			}
		}
	}

	/**
	 * @Description: 加载流程表格
	 */
	public void loadProcessDetail() {
		// The current user's id is sent as a string; the second service argument is passed as
		// null.
		String userId = String.valueOf(RequestContext.get().getCurrUserId());
		List<Map<String, Object>> result = new ArrayList<>();
		try {
			// On failure result stays an empty list, so the grid is untouched and the cache
			// becomes "[]".
			result = (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("rpac", "rpacp", "RpaService",
					"getProcessList", new Object[]{userId, null});
		} catch (Exception ex) {
			logger.error("微服务获取流程列表失败!" + ex.getMessage());
			getView().showTipNotification(String.format(
					ResManager.loadKDString("获取流程列表失败!%n%s", "RpacpProcessPlugin_2", "rpac-rpacp-formplugin"), ex.getMessage()));
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		if (!CollectionUtils.isEmpty(result)) {
			for (Map<String, Object> map : result) {
				rows.add(map);
			}
			// Unlike the client picker, every returned process is shown with no status filter.
			batchFillEntity(ENTRYENTITY, (AbstractFormDataModel) getModel(), result);
			getView().updateView(ENTRYENTITY);
		} else {
			logger.info("获取RPA流程列表为空，userid为：" + RequestContext.get().getCurrUserId());
		}
		// The cache is written even when the list is empty, which replaces any earlier list.
		getPageCache().put(DATA_CACHE_KEY, JSON.toJSONString(rows));
	}

	/**
	 * @Description: 给表格加载数据
	 * @param entryName
	 * @param model
	 * @param data
	 */
	private void batchFillEntity(String entryName, AbstractFormDataModel model, List<Map<String, Object>> data) {
		// Existing rows are cleared first so a search replaces the grid contents instead of adding
		// to them.
		model.deleteEntryData(entryName);
		DynamicObject dataEntity = model.getDataEntity(true);
		EntryProp entryProp = (EntryProp) dataEntity.getDataEntityType().getProperties().get(entryName);
		EntryType entryType = (EntryType) entryProp.getItemType();
		if (data != null && data.size() > 0) {
			// Every entry gets a row, so the loop index i is also the row index.
			for (int i = 0; i < data.size(); i++) {
				DynamicObject row = new DynamicObject(entryType);
				model.createNewEntryRow(entryName, row);
				model.setValue("procid", data.get(i).get("id"), i);
				model.setValue("proccode", data.get(i).get("procCode"), i);
				model.setValue("procname", data.get(i).get("procName"), i);
				// Each entry must carry workStatus, which is read with toString and converted to
				// its enum message text for display.
				model.setValue("workstatus", WorkStatusEnum.getMsgResult(data.get(i).get("workStatus").toString()), i);
				model.setValue("procver", data.get(i).get("procVer"), i);
				model.setValue("curorgname", data.get(i).get("curOrgName"), i);
				model.setValue("procdesc", data.get(i).get("procDesc"), i);
				model.setValue("createtime", data.get(i).get("createTime"), i);
				model.setValue("developeruser", data.get(i).get("developerUser"), i);
			}
		}
	}

	@Override
	public void search(SearchEnterEvent searchEnterEvent) {
		Search search = (Search) searchEnterEvent.getSource();
		if (StringUtils.equals("searchap", search.getKey())) {
			String searchText = searchEnterEvent.getText();
			getEntryRows(searchText);
			// The grid was changed only in the model, so the form action pushes the refilled rows
			// to the client.
			getView().sendFormAction(getView());
		}

	}

	/**
	 * @Description: 刷新流程表格的数据
	 * @param searchText
	 */
	private void getEntryRows(String searchText) {
		List<Map<String, Object>> cachedData = loadCachedData();
		// With nothing cached the grid keeps its current rows.
		if (cachedData.size() != 0) {
			List<Map<String, Object>> data = new ArrayList<>();
			for (int i = 0; i < cachedData.size(); i++) {
				// Each cached entry must have procName. Matching is a case-sensitive substring
				// test, and empty text matches every process, restoring the full list.
				String procname = cachedData.get(i).get("procName").toString();
				if (procname.indexOf(searchText) != -1)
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
		// The generic type is kept for parsing; a null result becomes an empty list so
		// getEntryRows can call size().
		List<Map<String, Object>> list = JSON.parseObject(cached, new TypeReference<List<Map<String, Object>>>() {});
		return list == null ? new ArrayList<>() : list;
	}
}
