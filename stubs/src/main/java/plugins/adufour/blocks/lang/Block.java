// Stand-in for the Blocks library's Block: a protocol declares its variables, sets the inputs,
// calls run() and reads the outputs.
package plugins.adufour.blocks.lang;

import plugins.adufour.blocks.util.VarList;

public interface Block extends Runnable
{
    void declareInput(VarList inputMap);

    void declareOutput(VarList outputMap);
}
