/*
 * Steps through a flat list of state names: an NPC's dialogue starts at the header
 * npc<id>State<state> for its current state and runs to the next END entry. nextStateName returns
 * one entry per call and gives OVER_MARKER when the END is reached, and all cursors are static, so
 * only one chain can be in progress at a time.
 */
package syterix;

// NPC状态表：维护NPC状态与对话推进游标。
public class NpcStateTable
{
    public void reset()
    {
        // 空实现
    }

    /**
     * Example with stateNames {npc3State1, Hi, Bye, END} and state 1 for npc 3: the calls return
     * Hi, then Bye, then OVER_MARKER.
     */
    public static String nextStateName(int npcId)
    {
        // 首次进入时定位起始状态
        if (!inProgress)
        {
            stateCursor = findStateIndex(npcId, npcStates[npcId]);
            // A state with no header in the table has nothing to say: the chain ends at once.
            if (stateCursor < 0)
            {
                stateCursor = 0;
                return OVER_MARKER;
            }
            // findStateIndex starts searching at stateCursor, so this finds the first END after
            // the header.
            stateEnd = findStateIndex(88, defaultState);
            inProgress = true;
        }
        stateCursor++;
        // 到达终点时复位
        if (stateCursor == stateEnd)
        {
            stateCursor = 0;
            stateEnd = 0;
            inProgress = false;
            return OVER_MARKER;
        }
        return stateNames[stateCursor];
    }

    public static int findStateIndex(int npcId, int stateId)
    {
        // 查找NPC对应阶段的状态名
        String name;
        // Id 88 stands for the END entry, and stateId is then ignored.
        if (npcId == 88)
            name = "END";
        else
            name = "npc" + npcId + "State" + stateId;
        // Starts at stateCursor, which is 0 whenever no chain is in progress.
        for (int i = stateCursor; i < stateNames.length; i++)
            if (name.equals(stateNames[i]))
                return i;
        return -1;
    }

    public static void setNpcState(int npcId, int stateId)
    {
        // npcId must be 0 to 14.
        npcStates[npcId] = stateId;
    }

    public static int getNpcState(int npcId)
    {
        return npcStates[npcId];
    }

    public void resetAllNpcStates()
    {
        for (int i = 0; i < NPC_COUNT; i++)
            npcStates[i] = 1;
    }

    // NPC数量上限
    static final int NPC_COUNT = 15;
    // 默认NPC状态
    private static int defaultState = 1;
    // 每个NPC的当前状态
    private static int[] npcStates = new int[NPC_COUNT];
    // 仍在进行中的终点游标
    private static int stateEnd = 0;
    /**
     * Index of the last entry returned; 0 when idle.
     */
    private static int stateCursor = 0;
    // 当前是否在对话链
    private static boolean inProgress = false;
    public static String OVER_MARKER = "IS_OVER";
    /**
     * Must be assigned before nextStateName is called.
     */
    public static String[] stateNames;
}
