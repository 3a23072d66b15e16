/*
 * Decides whether one configured operation rule fires and which strategy ID it yields. initModel
 * reads NODE, CONDITION and STRATEGY from a JSON entry, turns the CALCULATION parameter string
 * into limits, and loads the show count saved under the node. getStrategyID checks the user
 * condition, the show count, the cooldown and the hit gap in turn, then makes a weighted pick from
 * STRATEGY. For guide rules it first checks saved promotion states through isActiveState and
 * isCDTime. It then filters the candidates with removeErrorData and saves the new pick with
 * updatePromotionData. hit must follow a real show so that the count and cooldown clock advance.
 */
package com.alvelix.plugin.operation;

import com.alvelix.plugin.userData.UserData;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.TimeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPSBase {
	public enum OPSTYPE {
		OPS_RATE,       // 好评
		OPS_GUIDE,      // 推广
		OPS_VIDEO,      // 视频
		OPS_NGS
	}

	public OPSTYPE OPS_TYPE;
	public int INDEX;
	/**
	 * Saved in shared preferences under "S_SHOW_TIMES_" + NODE. Compared against maxTimes.
	 */
	public int showTimes;
	public String NODE;			// 节点
	public String CONDITION;	// 触发条件
	public String STRATEGY;		// 执行逻辑
	public int TYPE;			// 执行方式
	public String GLPART;
	public int GLPART_INDEX;
	public int maxTimes;		// 最大触发次数
	/**
	 * Kept in memory only and reset to 0 by initModel. A value of 0 makes the elapsed time huge,
	 * so the first cooldown check passes.
	 */
	public long lastShowTime;   // 上一次展示时间
	/**
	 * Despite the name, this holds milliseconds, because initModel multiplies the configured value
	 * by 1000.
	 */
	public int cdSeconds;       // 触发间隔时间
	public int hitGapTimes;
	/**
	 * A running counter checked against hitGapTimes. It advances once per getStrategyID call that
	 * gets that far.
	 */
	public int initTimes;

	public void initModel(OPSTYPE type, int index, JSONObject jsonObj) {
		this.GLPART_INDEX = -1;

		this.OPS_TYPE = type;
		this.INDEX = index;

		// Any parse exception is swallowed. Fields after the failing step keep their earlier
		// values.
		try {
			this.NODE = ParseUtils.getStrFromJson(jsonObj, "NODE");
			this.CONDITION = ParseUtils.getStrFromJson(jsonObj, "CONDITION");
			this.STRATEGY = ParseUtils.getStrFromJson(jsonObj, "STRATEGY");

			String strCalculation = ParseUtils.getStrFromJson(jsonObj, "CALCULATION");
			Map<String, String> calculationItems = ParseUtils.parseParams(strCalculation);

			// 1 and 10000 are passed as fallbacks for type and maxTimes when the key is absent.
			this.TYPE = ParseUtils.parseInt(calculationItems.get("type"), 1);
			this.GLPART = calculationItems.get("glPart");
			this.maxTimes = ParseUtils.parseInt(calculationItems.get("maxTimes"), 10000);
			// Seconds are converted to milliseconds, e.g. 30 becomes 30000, so the value compares
			// directly with currentTimeMillis differences.
			this.cdSeconds = ParseUtils.parseInt(calculationItems.get("cdSeconds")) * 1000;
			this.hitGapTimes = ParseUtils.parseInt(calculationItems.get("hitGapTimes"));
			this.initTimes = ParseUtils.parseInt(calculationItems.get("initTimes"));
		} catch (Exception e) {
		}
		this.lastShowTime = 0;

		// dayGapOpen 开启时重置出现次数
		if(UserData.getInstance().dayGapOpen == 0) {
			// The saved count keeps maxTimes in force across restarts. The other branch zeroes it
			// and writes the zero back.
			this.showTimes = UserData.getInstance().getSharedPreferences().getInt("S_SHOW_TIMES_" + this.NODE, 0);
		} else {
			this.showTimes = 0;
			UserData.getInstance().getSharedPreferences().edit().putInt("S_SHOW_TIMES_" + this.NODE, this.showTimes).apply();
		}
	}

	/**
	 * Returns null when a limit blocks the strategy, or for a guide node while the network time is
	 * unknown, and "" when it is allowed but gives no ID.
	 * Otherwise it returns the weighted pick.
	 */
	public String getStrategyID() {
		LogUtils.getInstance().Log_Strategy("", " 条件 = " + this.CONDITION + " node = " + this.NODE);
		// 检查触发条件是否满足
		boolean isTrigger = UserData.getInstance().getUserConditionStatus(this.CONDITION);
		if (!isTrigger) {
			LogUtils.getInstance().Log_Strategy("", " 不符合条件 ");
			return null;
		}
		LogUtils.getInstance().Log_Strategy("", " 符合条件 ");
		if(this.showTimes >= this.maxTimes) {
			LogUtils.getInstance().Log_Strategy("", " 条件限制 展示次数过多 showTimes = " + this.showTimes + " maxTimes = " + this.maxTimes);
			return null;
		}
		// 判断cd时间
		long sinceLastShow = System.currentTimeMillis() - this.lastShowTime;
		if(sinceLastShow < this.cdSeconds) {
			LogUtils.getInstance().Log_Strategy("", " 条件限制 CD时间内 当前时间 = " + sinceLastShow + " cdSeconds = " + this.cdSeconds);
			return null;
		}
		// The post-increment tests the old value. With hitGapTimes 3 and initTimes 0, calls at
		// counters 0, 3, 6 pass and 1, 2, 4, 5 return null. When hitGapTimes is 0, the counter is
		// never touched.
		if(this.hitGapTimes != 0 && this.initTimes++ % this.hitGapTimes != 0) {
			LogUtils.getInstance().Log_Strategy("", " 条件限制 次数间隔");
			return null;
		}

		// A blank STRATEGY yields "" for every type, before any promotion bookkeeping.
		if(ParseUtils.isBlankString(this.STRATEGY) == true) {
			return "";
		}

		if(this.OPS_TYPE == OPSTYPE.OPS_GUIDE) {
			String strTime = TimeUtils.getInstance().getNetworkTime();
			if(ParseUtils.isBlankString(strTime) == true) {
				LogUtils.getInstance().Log_Promotion("没网");
				return null;
			}
			// Parsed as a number and compared directly with the saved ACTIVE_TIME and CD_TIME
			// values.
			Long timeLong = Long.parseLong(strTime);

			Map<String, String> dataInfoDic = ParseUtils.parseParams(this.STRATEGY);
			if(dataInfoDic == null || dataInfoDic.size() == 0) {
				return ParseUtils.getWeightItem(ParseUtils.parseParams(this.STRATEGY));
			}

			// 1.是否有激活状态id
			String activeState = isActiveState(dataInfoDic, timeLong);
			if(activeState != null) {
				LogUtils.getInstance().Log_Promotion("node = " + this.NODE + ", 最后返回 ID =============激活状态============== " + activeState);
				return activeState;
			}

			// 进入CD时间后出现的处理
			 if (isCDTime(dataInfoDic, timeLong)) {
				 LogUtils.getInstance().Log_Promotion("node = " + this.NODE + ", 最后返回 ID =========================== ");
				 return "";
			 }
			// 随机权重
			dataInfoDic = removeErrorData(dataInfoDic, timeLong);
			String strID = ParseUtils.getWeightItem(dataInfoDic);
			LogUtils.getInstance().Log_Promotion("node = " + this.NODE + ", 最后返回 ID ============随机权重=============== " + strID);

			// 2.保存 需要激活的ID【非空数据】
			if(ParseUtils.isBlankString(strID) == false) {
				this.updatePromotionData(strID, timeLong);
			}
			return strID;
		}
		// Non-guide types skip every promotion-state check.
		return ParseUtils.getWeightItem(ParseUtils.parseParams(this.STRATEGY));
	}

	/**
	 * 检查成功使用这个策略
	 */
	public void hit() {
		// Only the count is persisted. lastShowTime lives in memory, so the cooldown starts over
		// after initModel.
		this.showTimes++;
		this.lastShowTime = System.currentTimeMillis();
		UserData.getInstance().getSharedPreferences().edit().putInt("S_SHOW_TIMES_" + NODE, this.showTimes).apply();
	}

	// 根据ID 获取OPS 的数据
	private JSONObject getOPSInfo(String strID) {
		try {
			// Linear search of GUIDELIST by ID. A missing list or field raises JSONException,
			// which is caught, and null is returned.
			JSONArray guidelist = OPSInfo.getInstance().dic_opsInfo.getJSONArray("GUIDELIST");
			if(guidelist != null) {
				if(guidelist.length() > 0) {
					for(int i = 0; i < guidelist.length(); i++) {
						JSONObject guideJson = guidelist.getJSONObject(i);
						String id = guideJson.getString("ID");
						if(strID.equals(id) == true) {
							return guideJson;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Keys of each saved promotion-state JSON object read and written below.
	 */
	public final static String S_ID = "ID";
	public final static String S_ACTIVE_TIME = "ACTIVE_TIME";
	public final static String S_CD_TIME = "CD_TIME";
	public final static String S_STATUS = "STATUS";

	/**
	 * 获取没失效的 激活ID
	 * @param dataInfoDic 配置信息
	 * @param currentTime 当前时间
	 */
	private String isActiveState(Map<String, String> dataInfoDic, Long currentTime) {
		// 1.是否有激活状态id
		JSONArray activeArray = UserData.getInstance().getPromotionStatus();
		// Every saved state is scanned, but only IDs that are keys of this rule's STRATEGY are
		// considered.
		if(activeArray != null && activeArray.length() > 0) {
			for(int i = 0; i < activeArray.length(); i++) {
				try {
					JSONObject activeJson = activeArray.getJSONObject(i);
					String activeID = activeJson.getString(S_ID);
					// 是否属于当前策略
					if(dataInfoDic.containsKey(activeID) == true) {
						long time = 0;
						if(activeJson.isNull(S_ACTIVE_TIME) == false) {
							time = activeJson.getLong(S_ACTIVE_TIME);
						}
						long cdTime = 0;
						if(activeJson.isNull(S_CD_TIME) == false) {
							cdTime = activeJson.getLong(S_CD_TIME);
						}

						String state = "";
						if(activeJson.isNull(S_STATUS) == false) {
							state = activeJson.getString(S_STATUS);
						}
						// A time of 0 means no active window. These entries are skipped here and
						// left to the pick.
						if(time > 0) {
							// Still inside the window: STATUS "buy" returns "", which suppresses
							// the rule. Any other status returns the ID again.
							if(time >= currentTime) {
								// 需要判断是否购买过
								if(state.equals("buy") == true) {
									// 已经购买 不予显示
									LogUtils.getInstance().Log_Promotion(" node = " + this.NODE + ", 激活状态，可已经购买 = " + activeID);
									return "";
								} else {
									// 时间没过
									LogUtils.getInstance().Log_Promotion(" node = " + this.NODE + ", 激活状态 = " + activeID + " time = " + time);
									return activeID;
								}
							} else {
								// cd 时间是否设置 没设置 需要设置
								LogUtils.getInstance().Log_Promotion(" node = " + this.NODE + ", 过期了 = " + activeID);
								// First pass after expiry: CD_TIME becomes ACTIVE_TIME +
								// TIME_LOOP. For example, 1000000 + 3600000 gives 4600000.
								if(cdTime == 0) {
									JSONObject guideJson = getOPSInfo(activeID);
									// 没有循环时间则不设置CD时间
									long cdLong = -1;
									if(guideJson != null && guideJson.isNull("TIME_LOOP") == false) {
										int cdTimeInt = ParseUtils.parseInt(guideJson.getString("TIME_LOOP"));
										cdLong = time + cdTimeInt;
									}
									// -1 means no guide record or no TIME_LOOP. Nothing is
									// written, and the entry stays expired with CD_TIME 0.
									if(cdLong != -1) {
										JSONObject promotionData = UserData.getInstance().getPromotionStatusByID(activeID);
										// 更新CD时间
										if(promotionData != null) {
											promotionData.put(S_CD_TIME, cdLong);
											UserData.getInstance().updatePromotionStatus(activeID, promotionData);
										}
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtils.getInstance().Log_Promotion(" 激活报错 ");
				}
			}
		}
		return null;
	}

	// 进入CD时间后出现的处理
	private Boolean isCDTime(Map<String, String> dataInfoDic, Long currentTime) {
		JSONArray activeArray = UserData.getInstance().getPromotionStatus();
		if(activeArray != null && activeArray.length() > 0) {
			for(int i = 0; i < activeArray.length(); i++) {
				try {
					JSONObject activeJson = activeArray.getJSONObject(i);
					String activeID = activeJson.getString(S_ID);
					// getLong throws when CD_TIME is absent. That entry is then logged and
					// skipped, not counted as in cooldown.
					long cdTime = activeJson.getLong(S_CD_TIME);
					// 是否属于当前策略
					if(dataInfoDic.containsKey(activeID) == true) {
						if(cdTime > 0) {
							// cd 时间在上面已经设置过了
							if(cdTime >= currentTime) {
								//在cd时间内 不显示
								LogUtils.getInstance().Log_Promotion(" node = " + this.NODE + ", 在CD时间内 = " + activeID + ", time = " + cdTime);
								return true;
							} else {
								// 超过cd时间 已经过了cd时间 恢复初始值
								LogUtils.getInstance().Log_Promotion(" node = " + this.NODE + ", CD时间过期 = " + activeID + ", time = " + cdTime);
								// Once past cooldown, the state is reset to zero times and written
								// back, so the ID can be picked again.
								activeJson.put(S_ID, activeID);
								activeJson.put(S_ACTIVE_TIME, 0L);
								activeJson.put(S_CD_TIME, 0L);
								activeJson.put(S_STATUS, false);

								UserData.getInstance().updatePromotionStatus(activeID, activeJson);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtils.getInstance().Log_Promotion(" CD报错 ");
				}
			}
		}
		return false;
	}

	/**
	 * 从策略情况中获取无时效 或者 时效性符合的情况【但是可能会缺少一部分CD情况的】
	 */
	private Map<String, String> removeErrorData(Map<String, String> dataInfoDic, Long currentTime) {
		if(dataInfoDic != null && dataInfoDic.size() > 0) {
			// Works on a copy. Entries are copied first and removed when they fail a check. Null
			// or empty input is returned as is.
			Map<String, String> resultToDic = new HashMap<>();

			if(dataInfoDic != null) {
				if(dataInfoDic.size() > 0) {
					Set<String> indexs = dataInfoDic.keySet();
					for (String order : indexs) {
						resultToDic.put(order, dataInfoDic.get(order));
						// 权重为负数不加入list里
						if(ParseUtils.parseInt(dataInfoDic.get(order)) < 0) {
							resultToDic.remove(order);
							continue;
						}
						try {
							JSONObject guide = getOPSInfo(order);
							// IDs with no GUIDELIST record are kept unfiltered.
							if(guide == null) {
								continue;
							}
							String loopType = guide.isNull("LOOP_TYPE") ? "" : guide.getString("LOOP_TYPE");
							if(ParseUtils.isBlankString(loopType) == false && loopType.equals("Weekly") == true) {
								// 按周循环
								String timeStart = guide.getString("TIME_START");
								String timeEnd = guide.getString("TIME_END");
								String[] timeStartArr = timeStart.split("-");
								String[] timeEndArr = timeEnd.split("-");
								int startWeek = ParseUtils.parseInt(timeStartArr[0]);
								int endWeek = ParseUtils.parseInt(timeEndArr[0]);
								int startHour = ParseUtils.parseInt(timeStartArr[1]);
								int endHour = ParseUtils.parseInt(timeEndArr[1]);
								int week = TimeUtils.getInstance().getWeek(currentTime);
								int hour = TimeUtils.getInstance().getHour(currentTime);
								Boolean isActivity = true;
								// 先判断大星期
								if(startWeek <= week && endWeek >= week) {
									// 验证X号几点的逻辑
									if(week == startWeek && hour < startHour) {
										isActivity = false;
									} else if(week == endWeek && hour > endHour) {
										isActivity = false;
									}

								} else {
									isActivity = false;
								}

								if(isActivity == false) {
									resultToDic.remove(order);
								}
							} else {
								// Non-weekly IDs with no saved state stay. With a saved state,
								// they stay only if TIME_LOOP is set.
								String cdStr = guide.isNull("TIME_LOOP") ? "" : guide.getString("TIME_LOOP");
								JSONObject promotionData = UserData.getInstance().getPromotionStatusByID(order);
								if(promotionData == null) {
									continue;
								}
								// 已有状态且循环时间为空，不再加入
								if(ParseUtils.isBlankString(cdStr) == true) {
									resultToDic.remove(order);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return resultToDic;
		}

		return dataInfoDic;
	}

	private void updatePromotionData(String strID, Long currentTime) {
		try {
			JSONObject activeJson = new JSONObject();
			// An empty STATUS marks the pick as not yet bought, so isActiveState keeps returning
			// it.
			activeJson.put(S_STATUS, "");
			int time = 0;
			int cdTime = 0;

			JSONObject guide = getOPSInfo(strID);
			if(guide == null) {
				return;
			}

			// Normal: ACTIVE_TIME = now + TIME, and CD_TIME = ACTIVE_TIME + TIME_LOOP, or 0. For
			// example, now 1000, TIME 500 and TIME_LOOP 200 give 1500 and 1700.
			if(guide.getString("LOOP_TYPE").equals("Normal") == true) {
				time = ParseUtils.parseInt(guide.getString("TIME"));

				long timeID = currentTime + time;
				activeJson.put(S_ACTIVE_TIME, timeID);
				String cdStr = guide.isNull("TIME_LOOP") ? "" : guide.getString("TIME_LOOP");
				// 判断有没有cd时间
				if(ParseUtils.isBlankString(cdStr) == false) {
					cdTime = ParseUtils.parseInt(cdStr);
					timeID = timeID + cdTime;
					activeJson.put(S_CD_TIME, timeID);
				} else {
					activeJson.put(S_CD_TIME, 0L);
				}

				activeJson.put(S_ID, strID);
				UserData.getInstance().updatePromotionStatus(strID, activeJson);
			} else if(guide.getString("LOOP_TYPE").equals("Weekly") == true) {
				String timeEnd = guide.getString("TIME_END");
				String[] timeEndArr = timeEnd.split("-");
				int endWeek = ParseUtils.parseInt(timeEndArr[0]);
				int endHour = ParseUtils.parseInt(timeEndArr[1]);
				int week = TimeUtils.getInstance().getWeek(currentTime);

				activeJson.put(S_ACTIVE_TIME, TimeUtils.getInstance().getTimeSp(currentTime, endWeek - week, endHour));
				activeJson.put(S_CD_TIME, 0L);
				activeJson.put(S_ID, strID);
				UserData.getInstance().updatePromotionStatus(strID, activeJson);
			}
			LogUtils.getInstance().Log_Promotion(" 保存结束时间 ID = " + strID + "，time = " + activeJson.getLong(S_ACTIVE_TIME));

		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.getInstance().Log_Promotion(" 存储出错 = " + e.toString());
		}
	}
}
