/*
 * Converts a legacy emulator and display pair, read from a file or passed in, into the newer
 * emulator and display model objects. load reads the two objects and hands them to
 * map(FsmEmulator, FsmDisplay), which builds states, transitions, state displays, transition
 * connectors and output and input displays. It hands each element to an overloaded map method that
 * in turn converts conditions, actions, outputs, functions and inputs. Input and output names are
 * resolved into sources and destinations through the two managers held in fields.
 */
package gov.velvetro.controls.applications.fsmx.repository;

import gov.velvetro.controls.applications.fsm.builder.components.destination.DestinationManager;
import gov.velvetro.controls.applications.fsm.builder.components.source.SourceManager;
import gov.velvetro.controls.applications.fsm.client.display.input.FsmInputDisplay;
import gov.velvetro.controls.applications.fsm.client.display.output.FsmOutputDisplay;
import gov.velvetro.controls.applications.fsm.client.display.state.FsmStateDisplay;
import gov.velvetro.controls.applications.fsm.client.display.transition.FsmConnectorDisplay;
import gov.velvetro.controls.applications.fsm.client.display.transition.FsmTransitionDisplay;
import gov.velvetro.controls.applications.fsm.emulator.action.FsmAction;
import gov.velvetro.controls.applications.fsm.emulator.condition.FsmCondition;
import gov.velvetro.controls.applications.fsm.emulator.condition.FsmMultipleConditions;
import gov.velvetro.controls.applications.fsm.emulator.function.FsmFunction;
import gov.velvetro.controls.applications.fsm.emulator.state.FsmState;
import gov.velvetro.controls.applications.fsm.emulator.transition.FsmTransition;
import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmInput;
import gov.velvetro.controls.tools.FsmEmulator.FsmOutput;
import gov.velvetro.controls.tools.FsmServer.FsmServerInstance;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Maps representations of FSMEs from the GUI into a representation
 * that can be persisted in the FSMX system.
 */
public class Mapping
{
    /**
     * Turns derived input names into source objects in map(FsmInput), shared by every input
     * converted by this instance.
     */
    private final SourceManager sourceManager;
    /**
     * Turns derived output names into destination objects in the output overload of map.
     */
    private final DestinationManager destinationManager;
    
    public Mapping(SourceManager sourceManager, DestinationManager destinationManager)
    {
        this.sourceManager = sourceManager;
        this.destinationManager = destinationManager;
        // This is a static field, so each construction replaces the server interface seen by every
        // user of the legacy FsmEmulator class, not just this Mapping.
        FsmEmulator.serverInterface = new FsmServerInstance();
    }
    
    /** Load <code>FsmEmulator</code> and <code>FsmDisplay</code> objects
      * from a file and map them.
      * @param file the file that defines the two objects.
      * @return an array holding the mapped emulator and display.
      */
      public Object[] load(File file) throws Exception
      {
        try
        { Object[] object = ComputeThread.getFile(file);
          // Relies on getFile returning the emulator at index 0 and the display at index 1; any
          // other order or type throws ClassCastException, which is passed on to the caller.
          return map((FsmEmulator)object[0], (FsmDisplay)object[1]);
        }
        catch ( Exception e )
        { throw e;
        }
      }
    
    /**
     * Order matters: emulator states are built first because the transition-display loop reads
     * transitions from the converted emulator states, and display states must exist before
     * transition displays are attached to them.
     */
    public Object[] map(FsmEmulator source_emulator, FsmDisplay source_display) throws Exception
    {
            try
            {
                // Create separate instances for FsmEmulator and FsmDisplay
                gov.velvetro.controls.applications.fsm.emulator.FsmEmulator     emulator = new gov.velvetro.controls.applications.fsm.emulator.FsmEmulator();
                gov.velvetro.controls.applications.fsm.client.display.FsmDisplay  display = new gov.velvetro.controls.applications.fsm.client.display.FsmDisplay();

                // Name, path, entry and exit states for FsmEmulator
                emulator.setName(source_display.getName());
                // The path is deliberately the display name as well, the same value as the name.
                emulator.setPath(source_display.getName());
                emulator.setEntrance(source_emulator.getEnterState());
                emulator.setExit(source_emulator.getExitState());

                // State names come from the display state at the same index, so emulator state i
                // and display state i are treated as the same state.
                for ( int stateNumber = 0; stateNumber < source_emulator.getNstates(); stateNumber++ )
                { emulator.getStates().add(map(source_display.getStateDisplay(stateNumber).getName(), source_emulator.getState(stateNumber)));
                }

                // Name, path, dates, size for FsmDisplay
                display.setName(source_display.getName());
                display.setPath(source_display.getName());
                // Created and modified are both stamped with the current time in the default
                // locale's date-time format.
                display.setCreated(DateFormat.getDateTimeInstance().format(new Date()));
                display.setModified(DateFormat.getDateTimeInstance().format(new Date()));
                display.setWidth(source_display.getWidth());
                display.setHeight(source_display.getHeight());

                for ( int stateNumber = 0; stateNumber < source_display.getNstates(); stateNumber++ )
                { display.getStates().add(map(source_display.getStateDisplay(stateNumber)));
                }

                // Loops over the display's state count but indexes the converted emulator states
                // with the same number, so both counts must match.
                for ( int stateNumber = 0; stateNumber < source_display.getNstates(); stateNumber++ )
                {
                        // Here, we loop through all related FsmTransitions for that state
                        // We put into fromState, the Current State and toState is the next state

                    for ( FsmTransition transition : emulator.getStates().get(stateNumber).getTransitions() )
                    { int fromState = stateNumber;
                      // The next-state index is the key into the from-state's connection table.
                      int toState   = transition.getNextState(); // The value for the toState is set equal to the transition.getNextState()
                      // The connection entry for the target state is an Object array whose element
                      // 2 is cast to the Vector of connectors for that transition's drawn path.
                      Vector connectors = (Vector)(((Object[])(source_display.getTransitionDisplay(fromState).getConnections().get(new Integer(toState))))[2]);

                            // Each transition display goes on the display state at the same index
                            // as its source state.
                            display.getStates().get(stateNumber).getTransitions().add(map(fromState, toState, connectors));
                    }
                }

                // Fetch the Outputs one-by-one
                List<String> strings = new LinkedList<String>();
                
                // Each returned object is treated as an FsmOutput; output_where below has one row
                // per object in the same order.
                Object[]     output_objects = FsmDefinitions.queryObject(source_emulator, false, -1.0);
                int             output_where[][] = FsmDefinitions.queryWhere(0, source_emulator, false, -1.0);
                // Advanced once per output, so row i of output_where always belongs to output i.
                int             i = 0;

                for ( Object output_object : output_objects )
                { FsmOutput output = (FsmOutput)(output_object);

                    // Outputs that change the different states are related to the states they changed.
                    // This fetches the state display and state names where the output value is changed.

                    int     where = output_where[i++][2];
                    // Output displays are named after the upper-cased state where the output
                    // changes, not after the output itself.
                    String  name  = display.getStates().get(where).getName().toUpperCase();

                    // Several outputs changed in one state give a single display: two outputs in
                    // state "idle" both yield "IDLE", and the second is skipped.
                    if ( !(strings.contains(name)) )
                    { strings.add(name);

                        // Places the display at the state's left edge just below its bottom; a
                        // state at x 40, y 100 with height 30 puts the output at (40, 130).
                        int[] position = new int[] {display.getStates().get(where).xStart(), display.getStates().get(where).yStart() + display.getStates().get(where).height()};
                        display.getOutputs().add(map(name, position[0], position[1]));
                    }
                }

                // The list is reused for inputs; clearing it keeps state names from suppressing
                // inputs with the same name.
                strings.clear();

                // Fetch the inputs one by one
                for ( Object input_object : FsmDefinitions.queryObject(source_emulator, true, -9.0) )
                { FsmInput input = (FsmInput)(input_object);
            
                        // Deduplicated by upper-cased name, so "temp" and "TEMP" produce one input
                        // display.
                        String name = input.getName().toUpperCase(); // get the input name

                    if ( !strings.contains(name) )
                    { strings.add(name);
                                display.getInputs().add(map(name));
                        }
                }
                // Callers of load and map read the emulator at index 0 and the display at index 1.
                Object[] ret = {emulator, display};
                return ret;
            }
            catch (Exception e)
            {
                    throw e;
            }
    }

    /**
     * Converts one legacy state, passing stateName down through actions so outputs can fall back
     * to a "Client <state>" destination.
     */
    FsmState map(String stateName, gov.velvetro.controls.tools.FsmEmulator.FsmState state) throws Exception
    { try
      { FsmState newState = new FsmState();

        for ( int transitionNumber = 0; transitionNumber < state.getNtransitions(); transitionNumber++ )
        { newState.getTransitions().add(map(state.getTransition(transitionNumber)));
        }
        for ( int actionNumber = 0; actionNumber < state.getNactions(); actionNumber++)
        { newState.getActions().add(map(stateName, state.getAction(actionNumber)));
        }

        return newState;
      }
      catch ( Exception e )
      { throw e;
      }
    }

    /**
     * The next-state index is copied unchanged, so it still points at the same position in the
     * converted state list.
     */
    FsmTransition map(gov.velvetro.controls.tools.FsmEmulator.FsmTransition transition) throws Exception
    { try
      { FsmTransition newTransition = new FsmTransition();
        newTransition.setNextState(transition.getNextState());
        newTransition.setConditions(map(transition.getMultipleConditions()));
        return newTransition;
      }
      catch ( Exception e )
      { throw e;
      }
    }

    /**
     * An action keeps its guarding conditions and every output, each converted with the owning
     * state's name.
     */
    FsmAction map(String stateName, gov.velvetro.controls.tools.FsmEmulator.FsmAction action) throws Exception
    { try
      { FsmAction newAction = new FsmAction();
        newAction.setConditions(map(action.getMultipleConditions()));
        for ( int outputNumber = 0; outputNumber < action.getNoutputs(); outputNumber++ )
        { newAction.getOutputs().add(map(stateName, action.getOutput(outputNumber)));
        }
        return newAction;
      }
      catch (Exception e)
      { throw e;
      }
    }

    /**
     * Rows and columns come from destination info entries 1 and 2, truncated to int.
     */
    gov.velvetro.controls.applications.fsm.emulator.output.FsmOutput map(String stateName, FsmOutput output) throws Exception
    { try
      { int[] destination = new int[] {(int)(output.getDestinationInfo(1)), (int)(output.getDestinationInfo(2))};
            String desc = output.getDesc();
            String name = desc;
            // Checks run in order: text before "(" wins, so "Pump(3)" gives "PUMP" even if a colon
            // is also present; a description matching no rule is used as is.
            if (desc.indexOf("(") >= 0)
                        name = desc.substring(0, desc.indexOf("(")).toUpperCase();
            else if (desc.indexOf(":") >= 0)
                        name = desc.substring(1).toUpperCase();
            else if (desc.startsWith("Reading"))
                name = "Client " + stateName.toUpperCase();

        // Rows and columns are set on the resolved destination object after it is created.
        gov.velvetro.controls.applications.fsm.emulator.output.FsmOutput newOutput = new gov.velvetro.controls.applications.fsm.emulator.output.FsmOutput(destinationManager.resolveDestination(name));
        newOutput.getDestination().setNrows(destination[0]);
        newOutput.getDestination().setNcols(destination[1]);
        newOutput.setFunction(map(output.getFunction()));
        return newOutput;
      }
      catch (Exception e)
      { throw e;
      }
    }

    /**
     * Expressions are joined with newlines and no trailing newline: "a" and "b" give "a\nb", and
     * zero expressions give an empty string.
     */
    FsmFunction map(gov.velvetro.controls.tools.FsmEmulator.FsmFunction function) throws Exception
    { try
      { FsmFunction newFunction = new FsmFunction();
        String expressions = "";
        for ( int expressionNumber = 0; expressionNumber < function.getNexpressions(); expressionNumber++ )
        { expressions += (expressionNumber == 0 ? "" : "\n") + function.getExpression(expressionNumber);
        }
        newFunction.setExpression(expressions);
        for ( int inputNumber = 0; inputNumber < function.getNinputs(); inputNumber++ )
        { newFunction.getInputs().add(map(function.getInput(inputNumber)));
        }
        return newFunction;
      }
      catch (Exception e)
      { throw e;
      }
    }

    FsmMultipleConditions map(gov.velvetro.controls.tools.FsmEmulator.FsmMultipleConditions multiple_conditions) throws Exception
    { try
      { // Translates the old operation codes into the new ones
        // The old code is an index into this table: 0 and 1 both become 1, 2 stays 2, 3 becomes 4,
        // 4 becomes 3, 5 stays 5; codes outside 0 to 5 throw ArrayIndexOutOfBoundsException.
        int ops[] = {1, 1, 2, 4, 3, 5};
        FsmMultipleConditions newMultipleConditions = new FsmMultipleConditions();
        newMultipleConditions.setWhen(multiple_conditions.getWhen());
        newMultipleConditions.setOperation(ops[multiple_conditions.getOperation()]);
        for ( int conditionNumber = 0; conditionNumber < multiple_conditions.getNconditions(); conditionNumber++ )
        { newMultipleConditions.getConditions().add(map(multiple_conditions.getCondition(conditionNumber)));
        }
        return newMultipleConditions;
      }
      catch (Exception e)
      { throw e;
      }
    }

    FsmCondition map(gov.velvetro.controls.tools.FsmEmulator.FsmCondition condition) throws Exception
    { try
      { FsmCondition newCondition = new FsmCondition();
        // A single condition's operation is copied unchanged, unlike the translated
        // multiple-condition operation.
        newCondition.setOperation(condition.getOperation());
        // Exactly two inputs are read for every condition, whatever its operation.
        for (int inputNumber = 0; inputNumber < 2; inputNumber++)
        { newCondition.getInputs().add(map(condition.getInput(inputNumber)));
        }
        return newCondition;
      }
      catch (Exception e)
      { throw e;
      }
    }


    /**
     * Derives the source name from the description: a "USER" prefix in any case gives "Client "
     * plus the input name, else text before "(", else for source code -2 a device-based name, else
     * the raw description.
     */
    gov.velvetro.controls.applications.fsm.emulator.input.FsmInput map(FsmInput input) throws Exception
    {
        try
        {
            int             code     = (int)(input.getSourceInfo(0));
            // Rows and columns come from source info entries 1 and 2, truncated to int.
            int[]         location = new int[] {(int)(input.getSourceInfo(1)), (int)(input.getSourceInfo(2))};
            String     desc = input.getDesc();
            String     name = desc;


            if (desc.toUpperCase().startsWith("USER")) 
            {
                name = "Client " + input.getName().toUpperCase();
            }
            else if (desc.indexOf("(") >= 0)
                    name = desc.substring(0, desc.indexOf("(")).toUpperCase();
            else if (code == -2)
            {
                // Device, attribute and mask come from source info entries 5, 6 and 7.
                int deviceIndex =   (int)(input.getSourceInfo(5));
                int attributIndex = (int)(input.getSourceInfo(6));
                int mask =               (int)(input.getSourceInfo(7));
                // Device index 12 adds no suffix and "READING", 13 gives ".SETTING" and "SETTING",
                // any other gives ".STATUS" and "STATUS".
                String deviceExt = (deviceIndex == 12) ? "" : ((deviceIndex == 13) ? ".SETTING" : ".STATUS");
                String attribDesc = (deviceIndex == 12) ? "READING" : ((deviceIndex == 13) ? "SETTING" : "STATUS");
                // Masks up to 4 use the short suffix; larger ones spell out attribute and mask:
                // ":PUMP" with device 14, attribute 2, mask 8 gives "PUMP.STATUS{2:8}", with mask
                // 3 just "PUMP.STATUS".
                String maskExt = (mask <= 4) ? deviceExt : "." + attribDesc + "{" + attributIndex + ":" + mask + "}";
                name = desc.substring(1).toUpperCase() + maskExt;
            }

            gov.velvetro.controls.applications.fsm.emulator.input.FsmInput newInput = new gov.velvetro.controls.applications.fsm.emulator.input.FsmInput(sourceManager.resolveSource(name));
            newInput.getSource().setNrows(location[0]);
            newInput.getSource().setNcols(location[1]);
            return newInput;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    FsmStateDisplay map(FsmDisplay.StateDisplay stateDisplay) throws Exception
    { try
      { FsmStateDisplay newStateDisplay = new FsmStateDisplay();
        // The ID is built from the legacy index, e.g. index 3 gives "State:3".
        newStateDisplay.setID("State:" + 
                              stateDisplay.getIndex()
                             );
        newStateDisplay.setName(stateDisplay.getName());
        newStateDisplay.setXstart(stateDisplay.getXpixel());
        newStateDisplay.setYstart(stateDisplay.getYpixel());
        newStateDisplay.setWidth(stateDisplay.getWidth());
        newStateDisplay.setHeight(stateDisplay.getHeight());

        return newStateDisplay;
      }
      catch (Exception e)
      { throw e;
      }
    }

    /**
     * Each Vector element is cast to a legacy Connector; any other element type throws
     * ClassCastException.
     */
    FsmTransitionDisplay map(int fromState, int toState, Vector connectors) throws Exception
    { try
      { FsmTransitionDisplay newTransitionDisplay = new FsmTransitionDisplay(fromState, toState);
        for ( int connectorNumber = 0; connectorNumber < connectors.size(); connectorNumber++ )
        { FsmDisplay.TransitionDisplay.Connector connector = (FsmDisplay.TransitionDisplay.Connector)connectors.get(connectorNumber);
          newTransitionDisplay.getConnectors().add(map(connector));
        }
        return newTransitionDisplay;
      }  
      catch (Exception e)
      { throw e;
      }
    }

    FsmConnectorDisplay map(FsmDisplay.TransitionDisplay.Connector connector) throws Exception
    { try
      { FsmConnectorDisplay newConnectorDisplay = new FsmConnectorDisplay();
        newConnectorDisplay.setXstart(connector.xPixel);
        newConnectorDisplay.setYstart(connector.yPixel);
        newConnectorDisplay.setWidth(connector.width);
        newConnectorDisplay.setHeight(connector.height);
        return newConnectorDisplay;
      }
      catch (Exception e)
      { throw e;
      }
    }

    /**
     * The ID is the upper-cased state name passed by the caller, and the size is fixed at 100 by
     * 60.
     */
    FsmOutputDisplay map(String name, int xStart, int yStart) throws Exception
    { try
      { FsmOutputDisplay newOutputDisplay = new FsmOutputDisplay();
        newOutputDisplay.setID(name);
        newOutputDisplay.setXstart(xStart);
        newOutputDisplay.setYstart(yStart);
        newOutputDisplay.setWidth(100);
        newOutputDisplay.setHeight(60);
        return newOutputDisplay;
      }
      catch (Exception e)
      { throw e;
      }
    }

    FsmInputDisplay map(String name) throws Exception
    { try
      { FsmInputDisplay newInputDisplay = new FsmInputDisplay();
        newInputDisplay.setID(name);

            // Place the input at a random position
        newInputDisplay.setXstart((int)(300 * Math.random()));
        // Each call picks new values in 0 to 299, so mapping the same file twice yields different
        // input layouts.
        newInputDisplay.setYstart((int)(300 * Math.random()));

            newInputDisplay.setWidth (100);
            newInputDisplay.setHeight(50);

        return newInputDisplay;
      }
      catch (Exception e)
      { throw e;
      }
    }
}
