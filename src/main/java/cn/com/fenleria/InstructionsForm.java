/*
 * Shows fixed help text in a form with a single Back command. On Back it returns to the title
 * screen for mode 0 or the game screen for mode 1. Each of those calls also sets the main loop's
 * state, which ends the loop's idle state 99.
 */
package cn.com.fenleria;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 游戏说明页面
 * 
 */
public class InstructionsForm extends Form implements CommandListener {

	/**Midlet对象*/
	public ElementMidlet midlet;
	
	/**
	 * 游戏说明类型<br>
	 * 0-返回标题画面<br>
	 * 1-返回游戏中画面
	 */
	public int mode;

	/**
	 * The main loop passes mode 0 when opened from the title menu and 1 when opened from the game.
	 */
	public InstructionsForm(ElementMidlet midlet, int mode) {
		super("游戏说明");		
		this.midlet = midlet;
		this.mode = mode;
		String titleStr="游戏说明："
			+ "\n1.游戏背景请参照游戏前情文字。"							
			+ "\n2.主角在每关都要完成解救树人的任务，解救树人后与之对话可以得到游戏线索。"
			+ "\n3.解救村长与之对话后可以得到精灵，获得三种属性的攻击能力。"
			+ "\n火属性：打爆障碍物和木桶。"
			+ "\n冰属性：可以在水面上形成冰层，使主角在水面上行走。"
			+ "\n木属性：可以推动木桶。"
			+ "\n4.此游戏需要联网下载部份资源。"
			+ "\n按键说明："					
			+ "\n1.控制方向：方向键；数字2、4、6、8键。"								
			+ "\n2.数字5键：对话；攻击。一直按住后可畜力攻击(该技能需要攻击敌人收集到灵魂后使用)。"				
			+ "\n3.数字1键：更换主角攻击属性值。(属性值为循环式更换，主角一开始只有火属性攻击)。"    
			+ "\n4.数字3键：必杀技攻击(需要获得精灵和魔法书后才能使用)。"
			+ "\n\n客服电话："
			+ "\n(010)55501234"	
			+ "\nEmail："
			+ "\nservice@support.example";
		this.append(titleStr);
		this.addCommand(new Command("返回", Command.BACK, 0));
		this.setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		int type = command.getCommandType();
		// Only Back is handled, and a mode other than 0 or 1 does nothing.
		if (type == Command.BACK) {
			if (this.mode == 0) {
				midlet.showTitleScreen();
			} else if (this.mode == 1) {
				midlet.showGameScreen();
			}

		}
	}
}
