package com.veldevik.games.TOF.manager;

public class StaticSet {

	/**
	 * Process names of game-cheating tools (memory editors, speed hacks and purchase crackers).
	 * TOF.checkPackage closes the game when a running process matches one of them exactly.
	 */
	public static final String[] checkList = {
			"com.cih.game_cih",
			"com.cih.gamecih",
			"com.cih.gamecih2",
			"cn.maocai.gamekiller",
			"cn.maocai.gameki11er",
			"org.sbtools.gamehack",
			"org.cheatengine.cedroid",
			"catch_.me_.if_.you_.can_",
			"cc.madkite.freedom",
			"com.chelpus.lackypatch",
			"com.dimonvideo.luckypatcher",
			"com.android.vending.billing.InAppBillingService.LUCK"
	};
}
