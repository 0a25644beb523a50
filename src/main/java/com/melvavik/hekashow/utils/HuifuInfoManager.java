/*
 * Supplies canned greeting replies in five groups: friendship, love, Christmas, birthday and New
 * Year messages. Each group method keeps its texts in one string with entries separated by ";;".
 * It splits that string and wraps each piece in a new Huifu tagged with the group's key.
 * getHuifusByType routes a key string to one of these methods and falls back to the friendship
 * group for unknown keys. A lazily created shared instance is handed out by getHuifuInfoManager;
 * it holds no other state, so every lookup rebuilds a fresh list.
 */
package com.melvavik.hekashow.utils;

import com.melvavik.hekashow.entity.Huifu;

import java.util.ArrayList;
import java.util.List;

public class HuifuInfoManager {
    /**
     * Holds the instance returned by getHuifuInfoManager; it stays null until that method first
     * runs.
     */
    private static HuifuInfoManager huifuInfoManager;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HuifuInfoManager getHuifuInfoManager() {
        if (huifuInfoManager == null) {
            huifuInfoManager = new HuifuInfoManager();
        }
        return huifuInfoManager;
    }

    //友情回复
    private List<Huifu> getYouqing() {
        // Entries are separated by ";;" and the \n breaks inside an entry stay part of its text.
        // The last entry has no trailing separator. A new entry must be joined to the previous one
        // with ";;", or the two merge into one reply. This text splits into 22 replies.
        String youqing = "当你开心时有我的祝贺，当你失意时有我的安慰，\n" +
                "真诚的友谊是最动人的，\n" +
                "愿你开心每一天。;;" +

                "相识是天意，相知是人意，\n" +
                "相加是友谊，相助是情意，\n" +
                "荷花处处开，友情时时在。;;" +

                "情意如酒，落叶知秋，风渐凉时，无喜无忧，岁月流走\n" +
                "蓦然回首，一声问候，醇绵依旧，友情相守，不离左右\n" +
                "含笑送出，这份问候\n" +
                "愿：健康快乐;;" +

                "虽然不常常联络，\n" +
                "但是友谊不会因此而变淡；\n" +
                "轻轻的一声问候，\n" +
                "你还好吗？;;" +

                "好朋友简简单单\n" +
                "好情谊清清爽爽\n" +
                "好缘分长长久久;;" +

                "与你一起的日子\n" +
                "是我最快乐的时光\n" +
                "远方的你\n" +
                "也曾否和我一样细细回味\n" +
                "那段最真挚的友谊\n" +
                "My goodfriends\n" +
                "让我们友谊长存;;" +

                "天渐渐转凉了，你还好吗？\n" +
                "无论你在哪里，我的祝福都追随着你。\n" +
                "给你一声问候，带去我一丝暖暖。;;" +

                "细数往日的点滴，\n" +
                "有过欢笑泪水和珍贵的记忆\n" +
                "朋友不在于多少，\n" +
                "真心才好\n" +
                "而你，\n" +
                "是我生命里唯一的知己;;" +

                "淡淡的思念很深，淡淡的祝福最真，\n" +
                "被惦记是温暖的，被祝福是快乐的，\n" +
                "我想把所有的温暖和快乐都送给你。;;" +

                "希望我的问候，如清新的雨，\n" +
                "洗去你心头的烦忧，吹开你紧锁的眉头，\n" +
                "让你无虑无忧，快乐永久！;;" +

                "吃一粒鸡蛋，让香味四溢，\n" +
                "喝一杯牛奶，让心温暖，\n" +
                "送给常常忘记吃早饭的你，记得一定要爱惜自己哦~!;;" +

                "我不知道流星能飞多久，\n" +
                "值不值得追求。\n" +
                "我不知道樱花能开多久，\n" +
                "值不值得等候。\n" +
                "但我知道会有份友谊像恒星般永恒，\n" +
                "值得一生守候！;;" +

                "从前总粘在一齐的我们\n" +
                "多少快乐的回忆\n" +
                "为了生活\n" +
                "不得不各奔东西\n" +
                "良久不见 过得好么\n" +
                "老朋友想念着你;;" +

                "朋友是灯，帮你驱散寂寥，照亮期盼。朋友是茶，\n" +
                "帮你过滤浮躁，储存宁静。朋友是水，帮你滋润一\n" +
                "时，保鲜一世。;;" +

                "你的难过  我来分担\n" +
                "你的快乐  我来分享\n" +
                "好朋友永远在你身边;;" +

                "为自己倒一杯咖啡，\n" +
                "为自己做一份早餐，\n" +
                "请爱惜独一无二的自己吧，那是所有朋友对你的心愿。;;" +

                "朋友总是心连心\n" +
                "知心朋友值千金\n" +
                "望有见讯如见人\n" +
                "时刻别忘朋友心;;" +

                "好想拨通你的电话最近好吗？\n" +
                "回忆和你在一起分享美好时光\n" +
                "亲爱的朋友好想你了;;" +

                "你是泊于青春的港口的一叶小舟，\n" +
                "愿你扬起信念的帆，\n" +
                "载着希望的梦幻，\n" +
                "驶向辽阔的海洋。\n" +
                "祝你天天开心\n" +
                "万事如意;;" +

                "淡淡的记忆里 落满你淡淡的微笑\n" +
                " 一千个白昼 谱写了多少友谊的篇章 \n" +
                "同窗数载凝的无数美好瞬间 \n" +
                "将永远铭刻在我的记忆之中;;" +

                "回忆那些在一起的时光，\n" +
                "友情的岁月，\n" +
                "是记忆里最美的画面。;;" +

                "熟悉的校园小路上\n" +
                "曾经有我们一起走过的身影\n" +
                "朝夕相处过的教室里\n" +
                "留下了我们共同战斗的汗水\n" +
                "朋友一生一起走,那些日子不再有...\n" +
                "毕业了,珍重！";

        // Built fresh on each call and not cached, so callers may modify the list or its items
        // without affecting later calls.
        List<Huifu> huifusYouqing = new ArrayList<>();//回复在列表中

        // The split pattern has no regex metacharacters, so it splits literally. Trailing empty
        // strings are dropped, but an empty segment in the middle (";;;;") would become an empty
        // reply.
        String[] youqings = youqing.split(";;");
        for (int i = 0; i < youqings.length; i++) {
            Huifu huifu = new Huifu();
            // This tag is the same key that getHuifusByType matches to reach this method, so a
            // lookup by key returns items carrying that key.
            huifu.setType("youqing");
            // Segments are not trimmed, so leading or trailing spaces and line breaks around the
            // separator end up in the reply text.
            huifu.setText(youqings[i]);
            huifusYouqing.add(huifu);
        }
        return huifusYouqing;
    }

    private List<Huifu> getAiqing() {
        // Uses the same ";;"-separated layout as the friendship text and splits into 16 replies.
        String aiqing = "世界上最近的距离，\n" +
                "不是心与心的共颤，\n" +
                "而是明明道不可执汝之手，\n" +
                "却每每精心修饰，\n" +
                "等待着给予温暖的那刻。;;" +

                "月又圆了\n" +
                "这个时候，你在想我吗\n" +
                "月又圆了，是的，我在想你\n" +
                "虽然你不在我身边\n" +
                "但是我知道，那些说过的话\n" +
                "一直没有改变\n" +
                "亲爱的 我爱你！;;" +

                "爱需要时刻的关怀，\n" +
                "爱需要深情的凝视，\n" +
                "爱需要深深的拥吻。;;" +

                "想送你一份爱的礼物，把所有的甜蜜装在其中\n" +
                "当你打开，所有的烦恼所有哀愁，都会远离你。\n" +
                "这份礼物就是我那颗爱你的心。;;" +

                "乘坐爱的巴士，来到海角天涯，\n" +
                "对着天空高声呼喊，\n" +
                "爱你一万年。;;" +

                "我有我的故事 你有你的经历 \n" +
                "是谁让我们相遇 又是谁 左右我们的悲喜...\n" +
                "此时此刻，我只想轻轻的吻你。;;" +

                "自从遇见你，脑海全是你。心头沉甸甸，只因多了\n" +
                "你。爱你有多深，我来告诉你。海水深千尺，不如\n" +
                "我爱你。;;" +

                "喜欢你的笑容，给我带来欢乐，\n" +
                "喜欢静静的看你，让我心旷神怡，\n" +
                "喜欢有你的陪伴，我就不会寂寞。;;" +

                "与你相识是一种缘\n" +
                "与你相恋是一种美\n" +
                "与你相伴是一种福;;" +

                "与你的邂逅，从真诚开始，\n" +
                "幸福的日子，在承诺的那一刻会来临，\n" +
                "漫漫人海我们找到彼此，让我们成为永远的恋人吧。;;" +

                "想告诉你，我想你。等待有多远？\n" +
                "就算天荒地老，\n" +
                "我依然爱你。;;" +

                "你知道吗？现在就现在，\n" +
                "忽然想起你，好想和你说说话。\n" +
                "我无法到达你的地方，\n" +
                "这是我给你的时间礼物。;;" +

                "相知是一种宿命，让我们有诉不尽的浪漫情怀，\n" +
                "相守是我们的承诺，世世轮回，\n" +
                "就让我们永远地铭记这段美丽的爱情。;;" +

                "亲爱的\n" +
                "虽然我们分隔异地\n" +
                "却分隔不开我们彼此的心\n" +
                "最亲爱的\n" +
                "I Miss You;;" +

                "因为爱，所以珍惜，\n" +
                "因为思念，所以寂寞，\n" +
                "对着天空，想让你知道，\n" +
                "对你的爱，永不会停歇。;;" +

                "牵着你的手，一路陪着你走，\n" +
                "我能想到最浪漫的事，\n" +
                "和你一起慢慢变老，是我今生唯一的要求。";


        // Each call produces a new list, as in the friendship method.
        List<Huifu> huifusAiqing = new ArrayList<>();//回复在列表中

        String[] aiqings = aiqing.split(";;");
        for (int i = 0; i < aiqings.length; i++) {
            Huifu huifu = new Huifu();
            // Matches the "aiqing" branch in getHuifusByType.
            huifu.setType("aiqing");
            huifu.setText(aiqings[i]);
            huifusAiqing.add(huifu);
        }
        return huifusAiqing;
    }

    /**
     * Christmas replies tagged "shengdan".
     */
    private List<Huifu> getShengdan() {
        // Each entry sits on one source line with its line breaks written as \n escapes. Unicode
        // escapes inside the literal are resolved by the compiler, so they count as a single
        // character in the text. Ten replies result.
        String shengdan = "MERRY CHRISTMAS\n圣诞夜\n让歌声唱起来\n让舞蹈跳起来;;" +
                "雪花飘，雪花飘飘圣诞到。\n灯儿耀耀，喜欢和你一起笑。\n圣诞夜满天星，是圣诞老公公给的祝福。\nmerry christmas;;" +
                "圣诞老人整装待发！\n你准备好了么？\n吼吼~\n送礼物咯！\nMERRY CHRISTMAS;;" +
                "装饰你我的家园\n又到了圣诞节，你是否和我一样期待\n在温暖的被窝里渐渐入睡\n期待的礼物如约而至\n亲爱的朋友，祝你圣诞节快乐;;" +
                "圣诞节到了\n让雪花把祝福传递\nmerry christmas;;" +
                "星光闪闪 烛光闪闪\n叮叮当 叮叮当\n可爱仁慈的圣诞老人从天而降\n带来人间无数温\u8b26快乐\n带来我对朋友你的祝福\n圣诞快乐！;;" +
                "夜幕降临\n月亮与我们一起\n哼着圣诗\n带上真挚的祝福\n共度平安夜;;" +
                "在这个浪漫温情的夜晚\n开心and快乐是唯一的主题\n圣诞快乐\n亲爱的朋友;;" +
                "天空下写你的名字，当流星划过时\n把我的思念与祝福 一同捎给亲爱的你\n圣诞快乐！;;" +
                "送你一颗聚满星星的圣诞树\n树上的糖果让你甜甜蜜蜜\n树下的口袋里满载了 我对你的祝福";

        List<Huifu> huifusShengdan = new ArrayList<>();//回复在列表中

        // Same split-and-wrap step as the other groups. The ";;" at the end of each source line,
        // except the last, marks an entry boundary.
        String[] shengdans = shengdan.split(";;");
        for (int i = 0; i < shengdans.length; i++) {
            Huifu huifu = new Huifu();
            // Matches the "shengdan" branch in getHuifusByType.
            huifu.setType("shengdan");
            huifu.setText(shengdans[i]);
            huifusShengdan.add(huifu);
        }
        return huifusShengdan;
    }


    /**
     * Unlike the other group methods, this one is public, so callers can reach it directly as well
     * as through getHuifusByType.
     */
    public List<Huifu> getShengri() {
        // The single entry ends with ";;". split drops the resulting trailing empty string, so the
        // list holds exactly one reply rather than an extra blank one.
        String shengri = "唱着祝你生日快乐的歌向你走近\n表达我的祈愿\n分享你的快乐\n再倾听那属于你的青春的回音;;";

        List<Huifu> huifusShengri = new ArrayList<>();//回复在列表中

        String[] shengris = shengri.split(";;");
        for (int i = 0; i < shengris.length; i++) {
            Huifu huifu = new Huifu();
            // Matches the "shengri" branch in getHuifusByType.
            huifu.setType("shengri");
            huifu.setText(shengris[i]);
            huifusShengri.add(huifu);
        }
        return huifusShengri;
    }

    /**
     * New Year replies tagged "xinnian".
     */
    private List<Huifu> getXinnian() {
        // Trailing spaces inside entries, such as after the opening ellipsis line, are kept
        // because segments are not trimmed. This text yields ten replies.
        String xinnian = "静静地……  \n" +
                "等待新年的钟声敲响\n" +
                "新年的第一场雪带来我对你最深的祝福，等待星星\n" +
                "划落，为你许下最美的祝福。;;" +

                "远方的亲人等待着你的归来，\n" +
                "新年到了，\n" +
                "快回家吧！;;" +

                "许一个美好心愿，\n" +
                "祝你新年快乐连连。\n" +
                "送一份美妙的感觉，\n" +
                "祝你来年万事圆圆。\n" +
                "送一份漂亮的礼物，\n" +
                "祝你微笑甜甜。\n" +
                "Happy New Year!;;" +

                "新年到到到，\n" +
                "祝您好好好，\n" +
                "福星照照照，\n" +
                "前程妙妙妙，\n" +
                "收入高高高，\n" +
                "烦恼少少少，\n" +
                "喜讯报报报，\n" +
                "圆梦早早早，\n" +
                "全家笑笑笑。\n" +
                "好运就来到！;;" +

                "新年到！福气到！\n" +
                "财神到\n" +
                "新年到！运气到！\n" +
                "祝大家！新年快乐！;;" +

                "爆竹声声辞旧岁，\n" +
                "锣鼓喧天迎新年\n" +
                "祝你：\n" +
                "万事嘉庆\n" +
                "红日东升\n" +
                "锦绣前程\n" +
                "运运亨通\n" +
                "祝新年快乐！;;" +

                "声声祝福\n" +
                "化作吉祥送给你\n" +
                "丝丝情谊\n" +
                "化作如意送给你\n" +
                "串串甜蜜\n" +
                "化作喜悦送给你\n" +
                "祝新春快乐！;;" +

                "烂漫的雪花  洗净了沉睡的大地 \n" +
                "拨开雪白的外衣  春色...\n" +
                "嫩绿在蔓延 \n" +
                "春暖花开 新一年 新希望;;" +

                "恭贺春禧\n" +
                "新年新气象，万事皆吉祥！;;" +

                "风柔雨润好月圆良辰美景年年盼！\n" +
                "幸福生活天天随！\n" +
                "冬去春来似水如烟，流年不复返！\n" +
                "人生需尽欢！\n" +
                "说一声珍重道一声平安！\n" +
                "祝您新年快乐！";


        List<Huifu> huifusXinnian = new ArrayList<>();//回复在列表中

        // Same parsing as the other groups, so an accidental ";;" inside a message would split
        // that message into two replies.
        String[] xinnians = xinnian.split(";;");
        for (int i = 0; i < xinnians.length; i++) {
            Huifu huifu = new Huifu();
            // Matches the "xinnian" branch in getHuifusByType.
            huifu.setType("xinnian");
            huifu.setText(xinnians[i]);
            huifusXinnian.add(huifu);
        }
        return huifusXinnian;
    }



    /**
     * Calls equals on the argument, so a null type throws NullPointerException. The keys are
     * checked in order and must match exactly, case included. Any other string, for example
     * "Aiqing" or "abc", falls through to the friendship list, whose items are tagged "youqing"
     * rather than the requested key. For example, "xinnian" returns ten replies tagged "xinnian",
     * and "shengri" returns one.
     */
    public List<Huifu> getHuifusByType(String type) {
        return type.equals("youqing") ? getYouqing() :
                type.equals("aiqing") ? getAiqing() :
                        type.equals("shengri") ? getShengri() :
                                type.equals("shengdan") ? getShengdan():
                                        type.equals("xinnian") ? getXinnian(): getYouqing();
    }
}
