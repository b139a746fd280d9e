/*
 * Collects bytecode rewrite rules for target classes and provides the ASM helpers used when those
 * rules are applied. installPatches is guarded by a static state value. It fills configSections,
 * which maps each class name to a MultiMap of method or field ids and their patch objects, and
 * records every targeted class in patchedClasses. Which rules it registers depends on which
 * optional mods are present (probed once through class resource lookups), on whether the client
 * class exists, and on config entries read from the loader instance. Other static helpers compute
 * stack pop and push counts, split method descriptors, build boxing, unboxing and return
 * instructions, clone instruction lists, turn calls into static calls and renumber locals.
 * Instances only carry the two counts that forInstruction returns.
 */
package miteren;

import cpw.mods.fml.common.asm.transformers.deobf.FMLDeobfuscatingRemapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.launchwrapper.Launch;

import org.apache.logging.log4j.Logger;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MultiANewArrayInsnNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class CoreTransformer {
	/**
	 * Stack entries the instruction consumes, counting each value as one entry whatever its width.
	 * Return opcodes and ATHROW use Integer.MAX_VALUE to mean the whole stack is dropped.
	 */
	public final int popCount;
	
	/**
	 * Stack entries the instruction leaves behind, counted the same way as popCount.
	 */
	public final int pushCount;
	
	/**
	 * Loader whose logger and config are used here. installPatches, getConfigFile's warning and
	 * logStats dereference it without a null check, so createInstance must run before them.
	 */
	public static MiteRenLoader instance;
	
	/**
	 * Names of every class that received at least one registration. logStats counts an entry that
	 * has gone from this set since installPatches finished as applied.
	 */
	public static final Set patchedClasses = new HashSet();
	
	/**
	 * Class name to MultiMap of member id and patch list. registerPatch fills it and
	 * getConfigSection reads it.
	 */
	private static final Map configSections = new HashMap();
	
	/**
	 * Holds one Boolean per CoreModPlugin constant once isModLoaded has run its detection pass.
	 */
	private static final Map modPresence = new EnumMap(CoreModPlugin.class);
	
	/**
	 * Size of patchedClasses when installPatches finished, kept as the baseline for logStats.
	 */
	private static int totalPatches;
	
	/**
	 * True once isClient has attempted its lookup, whether or not the lookup succeeded.
	 */
	private static boolean minecraftChecked;
	
	/**
	 * Cached result of the client class lookup. It stays false if the lookup threw after
	 * minecraftChecked was set.
	 */
	private static boolean hasMinecraftClass;
	
	/**
	 * Set after the first detection pass, so resource probing happens only once per run.
	 */
	private static boolean modsDetected;
	
	/**
	 * Moves IDLE to STARTING to READY inside installPatches.
	 */
	public static int state = InitState.IDLE;
	
	/**
	 * Built lazily on the first decodeName call and reused by every later call.
	 */
	private static byte[] cipherKey;
	
	/**
	 * Returns true unconditionally and has no side effects.
	 */
	public static final boolean ensureInitialized()
	{
		return true;
	}
	
	/**
	 * The first call probes every CoreModPlugin constant, not only ptype, and caches each result.
	 * Later calls only read the map. Because every constant gets an entry, the unboxing cast on
	 * return cannot see null after detection.
	 */
	public static final boolean isModLoaded(CoreModPlugin ptype)
	{
		if(!modsDetected)
		{
			for(CoreModPlugin plugin : CoreModPlugin.values())
			{
				// Turns a dotted class name into a resource path, e.g. "a.b.C" becomes the lookup
				// "/a/b/C.class".
				String className = plugin.className.replace('.', '/');
				
				boolean loaded = Sentinel.class.getResource('/' + className + ".class") != null;
				
				modPresence.put(plugin, loaded);
			}
			
			// Detection can run before the loader exists; in that case the results are just not
			// logged.
			if(instance != null)
			{
				instance.logger.debug("Mod detection results: " + modPresence);
			}
			
			modsDetected = true;
		}
		
		return (Boolean)modPresence.get(ptype);
	}
	
	/**
	 * Linear scan over the shared opcode table. Any opcode absent from ReturnOpcodes.returnOpcodes
	 * gives false.
	 */
	public static final boolean isReturnOpcode(int opcode)
	{
		int[] returnOpcodes = ReturnOpcodes.returnOpcodes;
		
		for(int i = 0; i < returnOpcodes.length; i++)
		{
			if(opcode == returnOpcodes[i])
			{
				return true;
			}
		}
		
		return false;
	}
	
	// Whether the Minecraft client class is present.
	public static final boolean isClient()
	{
		// The flag is set before the lookup, so a failing unmap or resource call is never retried
		// and the answer stays false.
		if(!minecraftChecked)
		{
			minecraftChecked = true;
			hasMinecraftClass = ReturnOpcodes.class.getResource("/" + FMLDeobfuscatingRemapper.INSTANCE.unmap("net/minecraft/client/Minecraft") + ".class") != null;
		}
		
		return hasMinecraftClass;
	}
	
	/**
	 * Delegates to the three-argument constructor; the byte argument is ignored there.
	 */
	private CoreTransformer(int popCount, int pushCount)
	{
		this(popCount, pushCount, (byte)0);
	}
	
	// Number of stack entries an instruction consumes and produces.
	public static final CoreTransformer forInstruction(AbstractInsnNode instNode)
	{
		// Labels, line numbers and frames report -1 here and fall into the default branch, so
		// callers must skip them before asking.
		int opcode = instNode.getOpcode();
		
		int pop = 0;
		int push = 0;
		
		// Each value counts as one entry whether it is single- or double-width. For example, LADD
		// gives pop 2 and push 1, and DUP2 is modelled as duplicating two entries (pop 2, push 4).
		switch(opcode)
		{
		case Opcodes.NOP:
		case Opcodes.IINC:
		case Opcodes.GOTO:
		case Opcodes.RET:
			break;
		case Opcodes.ACONST_NULL:
		case Opcodes.ICONST_M1:
		case Opcodes.ICONST_0:
		case Opcodes.ICONST_1:
		case Opcodes.ICONST_2:
		case Opcodes.ICONST_3:
		case Opcodes.ICONST_4:
		case Opcodes.ICONST_5:
		case Opcodes.LCONST_0:
		case Opcodes.LCONST_1:
		case Opcodes.FCONST_0:
		case Opcodes.FCONST_1:
		case Opcodes.FCONST_2:
		case Opcodes.DCONST_0:
		case Opcodes.DCONST_1:
		case Opcodes.BIPUSH:
		case Opcodes.SIPUSH:
		case Opcodes.LDC:
		case Opcodes.ILOAD:
		case Opcodes.LLOAD:
		case Opcodes.FLOAD:
		case Opcodes.DLOAD:
		case Opcodes.ALOAD:
			push = 1;
			break;
		case Opcodes.IALOAD:
		case Opcodes.LALOAD:
		case Opcodes.FALOAD:
		case Opcodes.DALOAD:
		case Opcodes.AALOAD:
		case Opcodes.BALOAD:
		case Opcodes.CALOAD:
		case Opcodes.SALOAD:
			pop = 2;
			push = 1;
			break;
		case Opcodes.ISTORE:
		case Opcodes.LSTORE:
		case Opcodes.FSTORE:
		case Opcodes.DSTORE:
		case Opcodes.ASTORE:
			pop = 1;
			break;
		case Opcodes.IASTORE:
		case Opcodes.LASTORE:
		case Opcodes.FASTORE:
		case Opcodes.DASTORE:
		case Opcodes.AASTORE:
		case Opcodes.BASTORE:
		case Opcodes.CASTORE:
		case Opcodes.SASTORE:
			pop = 3;
			break;
		case Opcodes.POP:
			pop = 1;
			break;
		case Opcodes.POP2:
			pop = 2;
			break;
		case Opcodes.DUP:
			pop = 1;
			push = 2;
			break;
		case Opcodes.DUP_X1:
			pop = 2;
			push = 3;
			break;
		case Opcodes.DUP_X2:
			pop = 3;
			push = 4;
			break;
		case Opcodes.DUP2:
			pop = 2;
			push = 4;
			break;
		case Opcodes.DUP2_X1:
			pop = 3;
			push = 5;
			break;
		case Opcodes.DUP2_X2:
			pop = 4;
			push = 6;
			break;
		case Opcodes.SWAP:
			pop = 2;
			push = 2;
			break;
		case Opcodes.IADD:
		case Opcodes.LADD:
		case Opcodes.FADD:
		case Opcodes.DADD:
		case Opcodes.ISUB:
		case Opcodes.LSUB:
		case Opcodes.FSUB:
		case Opcodes.DSUB:
		case Opcodes.IMUL:
		case Opcodes.LMUL:
		case Opcodes.FMUL:
		case Opcodes.DMUL:
		case Opcodes.IDIV:
		case Opcodes.LDIV:
		case Opcodes.FDIV:
		case Opcodes.DDIV:
		case Opcodes.IREM:
		case Opcodes.LREM:
		case Opcodes.FREM:
		case Opcodes.DREM:
			pop = 2;
			push = 1;
			break;
		case Opcodes.INEG:
		case Opcodes.LNEG:
		case Opcodes.FNEG:
		case Opcodes.DNEG:
			pop = 1;
			push = 1;
			break;
		case Opcodes.ISHL:
		case Opcodes.LSHL:
		case Opcodes.ISHR:
		case Opcodes.LSHR:
		case Opcodes.IUSHR:
		case Opcodes.LUSHR:
		case Opcodes.IAND:
		case Opcodes.LAND:
		case Opcodes.IOR:
		case Opcodes.LOR:
		case Opcodes.IXOR:
		case Opcodes.LXOR:
			pop = 2;
			push = 1;
			break;
		case Opcodes.I2L:
		case Opcodes.I2F:
		case Opcodes.I2D:
		case Opcodes.L2I:
		case Opcodes.L2F:
		case Opcodes.L2D:
		case Opcodes.F2I:
		case Opcodes.F2L:
		case Opcodes.F2D:
		case Opcodes.D2I:
		case Opcodes.D2L:
		case Opcodes.D2F:
		case Opcodes.I2B:
		case Opcodes.I2C:
		case Opcodes.I2S:
			pop = 1;
			push = 1;
			break;
		case Opcodes.LCMP:
		case Opcodes.FCMPL:
		case Opcodes.FCMPG:
		case Opcodes.DCMPL:
		case Opcodes.DCMPG:
			pop = 2;
			push = 1;
			break;
		case Opcodes.IFEQ:
		case Opcodes.IFNE:
		case Opcodes.IFLT:
		case Opcodes.IFGE:
		case Opcodes.IFGT:
		case Opcodes.IFLE:
			pop = 1;
			break;
		case Opcodes.IF_ICMPEQ:
		case Opcodes.IF_ICMPNE:
		case Opcodes.IF_ICMPLT:
		case Opcodes.IF_ICMPGE:
		case Opcodes.IF_ICMPGT:
		case Opcodes.IF_ICMPLE:
		case Opcodes.IF_ACMPEQ:
		case Opcodes.IF_ACMPNE:
			pop = 2;
			break;
		case Opcodes.JSR:
			push = 1;
			break;
		case Opcodes.TABLESWITCH:
			pop = 1;
			break;
		case Opcodes.LOOKUPSWITCH:
			pop = 1;
			break;
		case Opcodes.IRETURN:
		case Opcodes.LRETURN:
		case Opcodes.FRETURN:
		case Opcodes.DRETURN:
		case Opcodes.ARETURN:
		case Opcodes.RETURN:
			// MAX_VALUE marks that the method leaves the frame, so every entry on the stack is
			// treated as consumed.
			pop = Integer.MAX_VALUE;
			break;
		case Opcodes.GETSTATIC:
			push = 1;
			break;
		case Opcodes.PUTSTATIC:
			pop = 1;
			break;
		case Opcodes.GETFIELD:
			pop = 1;
			push = 1;
			break;
		case Opcodes.PUTFIELD:
			pop = 2;
			break;
		case Opcodes.INVOKEVIRTUAL:
		case Opcodes.INVOKESPECIAL:
		case Opcodes.INVOKEINTERFACE:
			{
				String desc = ((MethodInsnNode)instNode).desc;
				
				List argv = parseArgTypes(desc);
				
				// Arguments plus the receiver. For example, desc "(ILjava/lang/String;)V" parses
				// to two arguments, so pop is 3 and push is 0.
				pop = argv.size() + 1;
				
				push = getReturnType(desc).equals("V") ? 0 : 1;
			}
			
			break;
		case Opcodes.INVOKESTATIC:
		case Opcodes.INVOKEDYNAMIC:
			{
				// An invokedynamic node is not a MethodInsnNode, so its descriptor comes from the
				// other node type. Neither form has a receiver, so pop equals the argument count.
				String desc = instNode instanceof MethodInsnNode ? ((MethodInsnNode)instNode).desc : ((InvokeDynamicInsnNode)instNode).desc;
				
				List argv = parseArgTypes(desc);
				
				pop = argv.size();
				
				push = getReturnType(desc).equals("V") ? 0 : 1;
			}
			
			break;
		case Opcodes.NEW:
			push = 1;
			break;
		case Opcodes.NEWARRAY:
		case Opcodes.ANEWARRAY:
			pop = 1;
			push = 1;
			break;
		case Opcodes.ARRAYLENGTH:
			pop = 1;
			push = 1;
			break;
		case Opcodes.ATHROW:
			// The stack is cleared and the thrown reference counts as the single remaining entry.
			pop = Integer.MAX_VALUE;
			push = 1;
			break;
		case Opcodes.CHECKCAST:
		case Opcodes.INSTANCEOF:
			pop = 1;
			push = 1;
			break;
		case Opcodes.MONITORENTER:
		case Opcodes.MONITOREXIT:
			pop = 1;
			break;
		case Opcodes.MULTIANEWARRAY:
			// One dimension length is popped per declared dimension, e.g. dims 3 gives pop 3 and
			// push 1.
			pop = ((MultiANewArrayInsnNode)instNode).dims;
			push = 1;
			break;
		case Opcodes.IFNULL:
		case Opcodes.IFNONNULL:
			pop = 1;
			break;
		default:
			// Any opcode not listed, including the -1 of pseudo-instructions, aborts with the
			// numeric opcode in the message.
			throw new RuntimeException("unknown opcode: " + opcode);
		}
		
		return new CoreTransformer(pop, push);
	}
	
	/**
	 * A positive count needs an exact match and zero accepts anything. A negative count accepts
	 * either none or exactly its magnitude. For example, count -1 accepts stub 0 or 1, while count
	 * 2 accepts only 2.
	 */
	public static final boolean matchesCount(int stub, int count)
	{
		if(count > 0)
		{
			return stub == count;
		}
		
		if(count == 0)
		{
			return true;
		}
		
		return stub == 0 || stub == -count;
	}
	
	/**
	 * Walks the descriptor from index 1, past '(', up to ')' and returns one descriptor string per
	 * parameter. For example, "(I[[Ljava/lang/String;J)V" yields "I", "[[Ljava/lang/String;" and
	 * "J". A class type without its closing ';' makes indexOf return -1, and the substring call
	 * then throws.
	 */
	public static final List parseArgTypes(String desc)
	{
		List list = new ArrayList();
		
		for(int j = 1; j < desc.length(); j++)
		{
			char ch = desc.charAt(j);
			
			if(ch == 'L')
			{
				int end = desc.indexOf(';', j + 1);
				list.add(desc.substring(j, end + 1));
				// Moves the index to the ';' so the loop increment resumes on the next parameter.
				j = end;
			}
			else if(ch == ')')
			{
				break;
			}
			else if(ch == '[')
			{
				int k;
				
				// Skips further '[' so k rests on the element type character. For "[[J" k ends on
				// 'J' and the whole "[[J" is added.
				for(k = j + 1; desc.charAt(k) == '['; k++)
				{
					;
				}
				
				if(desc.charAt(k) == 'L')
				{
					// For an object element type, the end of the entry moves to its ';'.
					k = desc.indexOf(';', k + 1);
				}
				
				list.add(desc.substring(j, k + 1));
				j = k;
			}
			else
			{
				list.add(Character.toString(ch));
			}
		}
		
		return list;
	}
	
	/**
	 * Everything after the last ')', e.g. "(IJ)Ljava/lang/String;" gives "Ljava/lang/String;".
	 */
	public static final String getReturnType(String desc)
	{
		return desc.substring(desc.lastIndexOf(')') + 1);
	}
	
	/**
	 * Raw concatenated parameter descriptors between the brackets, e.g. "(IJ)V" gives "IJ". Use
	 * parseArgTypes to split them.
	 */
	public static final String getParamTypes(String desc)
	{
		return desc.substring(1, desc.lastIndexOf(')'));
	}
	
	/**
	 * Reverses the encoding used for class, member and target names, including the names read from
	 * config in installPatches. The key bytes are converted only once.
	 */
	public static final String decodeName(String name)
	{
		if(cipherKey == null)
		{
			cipherKey = Errors.toBytes("D@Xk*a=E>UCg%,w`f'k'rYhgSc.8?0:(1pbIA1:2");
		}
		
		byte[] bytes = Errors.toBytes(name);
		// The input bytes are combined with the key by Errors.xor, then passed to
		// Errors.unwrap and converted back to text.
		byte[] array = Errors.unwrap(Errors.xor(bytes, cipherKey));
		
		return Errors.toText(array);
	}
	
	/**
	 * Creates the class section on first use and appends the patch to the list for methodId. The
	 * assert only guards against a duplicate when assertions are enabled. Both getList calls pass
	 * true. The class is recorded in patchedClasses whether or not the section already existed.
	 */
	private static final void registerPatch(String className, String methodId, ClassPatcher patch)
	{
		MultiMap section = getConfigSection(className);
		
		if(section == null)
		{
			configSections.put(className, section = new MultiMap());
		}
		
		assert(!section.getList(methodId, true).contains(patch));
		
		section.getList(methodId, true).add(patch);
		
		patchedClasses.add(className);
	}
	
	/**
	 * The same call-site rewrite as addFlaggedPatch, without adding the this parameter.
	 */
	private static final void addDefaultPatch(String className, String methodId, String targetName, String newOwner, String newName, int expectedCount)
	{
		addFlaggedPatch(className, methodId, targetName, newOwner, newName, expectedCount, false);
	}
	
	/**
	 * Registers a CallSiteRewriter that redirects calls to targetName inside methodId to
	 * newOwner.newName. expectedCount is the match count checked against it, and addThisParam is
	 * passed through.
	 */
	private static final void addFlaggedPatch(String className, String methodId, String targetName, String newOwner, String newName, int expectedCount, boolean addThisParam)
	{
		registerPatch(className, methodId, new CallSiteRewriter(targetName, newOwner, newName, expectedCount, addThisParam));
	}
	
	/**
	 * Registers a FactoryRewriter for targetType uses inside methodId, pointing them at
	 * factoryOwner.factoryName with the given expected count.
	 */
	private static final void addFactoryPatch(String className, String methodId, String targetType, String factoryOwner, String factoryName, int expectedCount)
	{
		registerPatch(className, methodId, new FactoryRewriter(targetType, factoryOwner, factoryName, expectedCount));
	}
	
	private static final void addFieldAccessPatch(String className, String fieldId, Set modifiers)
	{
		// Every SetPatch is filed under the same fixed id. The target field id is carried inside
		// the patch instead.
		registerPatch(className, "Sjb0d?p37g#E0H2nSCvWT%6$)+tYq@aX/6rnvK5H", new SetPatch(fieldId, modifiers));
	}
	
	/**
	 * Method access changes are filed under the method's own id, unlike field access changes,
	 * which share the fixed id.
	 */
	private static final void addMethodAccessPatch(String className, String methodId, Set modifiers)
	{
		registerPatch(className, methodId, new SetOnlyPatch(modifiers));
	}
	
	private static final void addFieldPatch(String className, String fieldName, String desc)
	{
		// Like addFieldAccessPatch, this files under the fixed id and passes the field name to the
		// patch.
		registerPatch(className, "Sjb0d?p37g#E0H2nSCvWT%6$)+tYq@aX/6rnvK5H", new NamedPatch(fieldName, desc));
	}
	
	/**
	 * mode picks the injection point (entry or before return). captureReturn is passed to
	 * CallInjector along with the called owner and name.
	 */
	private static final void addInjectPatch(String className, String methodId, int mode, String owner, String methodName, boolean captureReturn)
	{
		registerPatch(className, methodId, new CallInjector(mode, owner, methodName, captureReturn));
	}
	
	/**
	 * Returns "n" for a null path and "e" when no data can be read. Otherwise it returns eight hex
	 * digits of Arrays.hashCode, so 255 gives "000000ff" and a negative hash such as -1 gives
	 * "ffffffff".
	 */
	public static final String getClassHash(String path)
	{
		if(path == null)
		{
			return "n";
		}
		
		byte[] data = Errors.readResource(Errors.toBytes(path));
		
		if(data == null)
		{
			return "e";
		}
		
		return String.format("%08x", Arrays.hashCode(data));
	}
	
	/**
	 * Falls back to stderr when no loader exists yet, so early errors are not lost.
	 */
	public static final void logError(String message)
	{
		if(instance != null)
		{
			instance.logger.error(message);
		}
		else
		{
			System.err.println(message);
		}
	}
	
	/**
	 * Synchronized, so two threads cannot register at once. IDLE proceeds, STARTING logs a warning
	 * and registers again, and any other state (READY) throws. The warning path needs instance to
	 * be set, and so do the config reads below.
	 */
	public static final synchronized void installPatches()
	{
		if(state != InitState.IDLE)
		{
			if(state != InitState.STARTING)
			{
				throw new IllegalStateException();
			}
			else
			{
				instance.logger.warn("Transformer init reentered.");
			}
		}
		
		state = InitState.STARTING;
		
		// Each isModLoaded guard skips the enclosed registrations when that mod is present. The
		// first such call also triggers detection of all plugins.
		if(!isModLoaded(CoreModPlugin.ColoredLights))
		{
			addDefaultPatch("TU71k(Q8I<_VT)nJV[m8@f`0p$^iPfREA+A_m2@$", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "]WV#knJRurZdS=qb@osY@ZN`v`jY]@@iLKAE[kG%", "miteren/H", "a", 1);
			addDefaultPatch("/IIG9KPK)km?FWg1lwh*DU1C&Ok]G9>k3<W)@bX$", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "]WV#knJRurZdS=qb@osY@ZN`v`jY]@@iLKAE[kG%", "miteren/H", "a", 1);
			addDefaultPatch("TU71k(Q8I<_VT)nJV[m8@f`0p$^iPfREA+A_m2@$", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "Q2whtI:RjU*39t,c2Gv(,pFNmWo?O.TFgOo_ueqY", "miteren/H", "d", 9);
			addDefaultPatch("00SR4034.T5qdIBqSZs<c&v[Xfw9mMaQ/:9@-#+`", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "Q2whtI:RjU*39t,c2Gv(,pFNmWo?O.TFgOo_ueqY", "miteren/H", "d", 2);
			addDefaultPatch("TU71k(Q8I<_VT)nJV[m8@f`0p$^iPfREA+A_m2@$", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "j;cBb[RnvIJU17p7#8fj1PE0eK'%/`sn^5Lm(#6@", "miteren/H", "b", 1);
			addDefaultPatch("TU71k(Q8I<_VT)nJV[m8@f`0p$^iPfREA+A_m2@$", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "P.wMVsvOv^;^@ji^F,1J0^;*^0WqR^3McDFJo,[t", "miteren/H", "c", 2);
		}
		
		if(!isModLoaded(CoreModPlugin.Bukkit))
		{
			addFactoryPatch("/IIG9KPK)km?FWg1lwh*DU1C&Ok]G9>k3<W)@bX$", "gCIM1R:Q7]VX_)eO[<TC&+=v0/=#?&i(?In%j)N8", "2$>a<$at.w_oIqL;P+6u]!n83[oPBT`k<t#QP]%:", "miteren/H", "e", 1);
		}
		
		addFactoryPatch("@5?3GeW$Xk]b^ikmk__oKJ?!JY]Lb=of6Chmh9I:", "gCIM1R:Q7]VX_)eO[<TC&+=v0/=#?&i(?In%j)N8", "?*!078Chp2pB:4-NSt+/gi'@;U6ATC0c_QY4umn!", "miteren/H", "u", 1);
		
		if(!isModLoaded(CoreModPlugin.Bukkit))
		{
			addDefaultPatch("iV.J0Lt'w[.VHmbH(7E1(LC=;O:'!QeuC7ktrFf=", "gCIM1R:Q7]VX_)eO[<TC&+=v0/=#?&i(?In%j)N8", "tp$4so_`*!53nRENYEhiO/#9GbW+HOmNFN'Uv)9S", "miteren/H", "f", 1);
		}
		
		addDefaultPatch("5'nU6,2gV&B%QQVk;+D5l2tm]56CI34CsZ(X]50t", "gCIM1R:Q7]VX_)eO[<TC&+=v0/=#?&i(?In%j)N8", "tp$4so_`*!53nRENYEhiO/#9GbW+HOmNFN'Uv)9S", "miteren/H", "f", 1);
		
		if(!isModLoaded(CoreModPlugin.Bukkit))
		{
			// The expected count of 2 here differs from the count of 1 used for the same target in
			// other classes, so each class gets its own match check.
			addDefaultPatch("00SR4034.T5qdIBqSZs<c&v[Xfw9mMaQ/:9@-#+`", "]g<,%RZ:NZm@L7cOg(sP5nO:T<irPB9$rh?iO8T/", "!R[ZRe=L.uagJQLlusXe78qqj?:qZtG;lZ1UYa2Z", "miteren/H", "n", 2);
			// Pairs this call-site rewrite with a RegionExtractor on the same class and method.
			// The extractor receives a field read and an interface call as the region's bounding
			// instructions, with counts -1 and 1 and a FieldLoader for the same field.
			registerPatch("00SR4034.T5qdIBqSZs<c&v[Xfw9mMaQ/:9@-#+`", "]g<,%RZ:NZm@L7cOg(sP5nO:T<irPB9$rh?iO8T/", new RegionExtractor("miteren/H", "o", new FieldInsnNode(Opcodes.GETFIELD, "00SR4034.T5qdIBqSZs<c&v[Xfw9mMaQ/:9@-#+`", "Rha+/0V5s/BBP`]#WM@eQf/l*@^'l98#;YStr6]2", null), -1, new MethodInsnNode(Opcodes.INVOKEINTERFACE, "Bw[I+`v%rC_D(3CjhD=8'h2FMe?YM2kcS=ZsSrp<", "&b^SE&F#/5oO](gk:2C0k/eL<86KAQcPNiW=pAe5", null), 1, new FieldLoader("Rha+/0V5s/BBP`]#WM@eQf/l*@^'l98#;YStr6]2")));
		}
		
		if(!isModLoaded(CoreModPlugin.Bukkit))
		{
			// An expected count of -1 lets this rewrite find either no call or exactly one, per
			// matchesCount.
			addDefaultPatch("TU71k(Q8I<_VT)nJV[m8@f`0p$^iPfREA+A_m2@$", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "gAWn=8:#cDYg2aT:tI^%opZ1wu+a7AmkqO?e_>%T", "miteren/H", "q", -1);
			addDefaultPatch("fV')s2b<).!$T_UcBtD9F-iAJ'aXH:D_fb,hK@`u", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "gAWn=8:#cDYg2aT:tI^%opZ1wu+a7AmkqO?e_>%T", "miteren/H", "q", 1);
		}
		
		addInjectPatch("TU71k(Q8I<_VT)nJV[m8@f`0p$^iPfREA+A_m2@$", "t.g;C5%#sv?!2XJF^$D%'q0Qjd9%.YQ3eplb2=+]", InjectMode.MODE_AT_ENTRY, "miteren/H", "ab", false);
		addInjectPatch("TU71k(Q8I<_VT)nJV[m8@f`0p$^iPfREA+A_m2@$", "t.g;C5%#sv?!2XJF^$D%'q0Qjd9%.YQ3eplb2=+]", InjectMode.MODE_BEFORE_RETURN, "miteren/H", "ac", false);
		addDefaultPatch("9[XZ6.H%Mk`_vpSmFm)vHTD^TV<UKK(.2_JPT6)X", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "ANBSSX^MlbRJA!+aPkqPW]>DJ;8)`,KlTPO1!.Yg", "miteren/H", "s", 1);
		addFieldPatch("TU71k(Q8I<_VT)nJV[m8@f`0p$^iPfREA+A_m2@$", "FCtt", "I");
		addInjectPatch("TU71k(Q8I<_VT)nJV[m8@f`0p$^iPfREA+A_m2@$", "b^;(5/0W_%Y@0gSCV1W^WYq;tow:+Is5MYDi1I`N", InjectMode.MODE_AT_ENTRY, "miteren/H", "v", false);
		addDefaultPatch("LmlHGe6t4_m_iuOh`Z0Tu/ZMF;^BM(Y;@XuQI5Yn", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", ">Hj7nICC8Vd6HT8HECqk<c>fb#':d5%3L4&^CDvb", "miteren/H", "w", 1);
		addDefaultPatch("hG(:4VM-Y*fFE<X$)NIhiZ0wHKcTuG+&U1[k.O!n", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", ">Hj7nICC8Vd6HT8HECqk<c>fb#':d5%3L4&^CDvb", "miteren/H", "w", 1);
		addDefaultPatch("00SR4034.T5qdIBqSZs<c&v[Xfw9mMaQ/:9@-#+`", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", ">Hj7nICC8Vd6HT8HECqk<c>fb#':d5%3L4&^CDvb", "miteren/H", "w", 2);
		
		// The biome decorator entry and exit hooks are registered only when this debug config flag
		// is true.
		if(instance.getConfig().getEntry("debug", "monitorBiomeDecorators").getBoolean())
		{
			addInjectPatch("c)lHZY_k(P]AFnO@T9)94=/73bJ'tt:J6Q;_K<VK", "ribR3H3G+^n*B_Er8o1&m>)v7M=DtT9F4AF(T8o<", InjectMode.MODE_AT_ENTRY, "miteren/H", "z", false);
			addInjectPatch("c)lHZY_k(P]AFnO@T9)94=/73bJ'tt:J6Q;_K<VK", "ribR3H3G+^n*B_Er8o1&m>)v7M=DtT9F4AF(T8o<", InjectMode.MODE_BEFORE_RETURN, "miteren/H", "aa", false);
		}
		
		addFieldPatch("00SR4034.T5qdIBqSZs<c&v[Xfw9mMaQ/:9@-#+`", "FCpc", "Lcom/google/common/collect/ImmutableSetMultimap;");
		addDefaultPatch("00SR4034.T5qdIBqSZs<c&v[Xfw9mMaQ/:9@-#+`", "h<H<JQ:hdk9Xg#mT*+BO0'I4VB=GG=NSlD_tRf!(", "d^!`li4:52!_W_rWvM>Mi)_<!*qCm#m3=]^4[bO@", "miteren/H", "ae", 1);
		
		String targetName;
		
		// The call target depends on Bukkit presence. The first four registrations below use the
		// chosen name, while the fifth always uses the non-Bukkit one.
		if(!isModLoaded(CoreModPlugin.Bukkit))
		{
			targetName = "WdkQ>b*?PiDbB:G2unB(?ZI]eCT&!.ZTGk2WCiCo";
		}
		else
		{
			targetName = "BmftL*VZ7/aQaPEhUI>LdlpRw.h)0,lA_JWlhB.6";
		}
		
		addDefaultPatch("_n+fP0slnr?RC4htE%AG4J$2da:NZIK482<=T?6f", "g7p>Fa`eRqocT'i'F?lWI)cd)MavJ2m38i#Fr0!4", targetName, "miteren/H", "ao", 1);
		addDefaultPatch("bojjKgwAsL+-kHQ'<8%S'?(bQ@.3q]`6_rXn2hn5", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", targetName, "miteren/H", "ao", 2);
		addDefaultPatch("*9Nf*5]>^R@$Dm8lt(Lj<;Jq1QE57_BAt_U6?_JE", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", targetName, "miteren/H", "ao", 1);
		addDefaultPatch("-bCNrUoY&so_L)q[e,dDhA;[*qt3^]%.CU/?m.w4", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", targetName, "miteren/H", "ao", 2);
		addDefaultPatch("tmW5_WOJ>5rUW3^ADHWDM_6kMlK!ShU^UMcnO$5a", "g7p>Fa`eRqocT'i'F?lWI)cd)MavJ2m38i#Fr0!4", "WdkQ>b*?PiDbB:G2unB(?ZI]eCT&!.ZTGk2WCiCo", "miteren/H", "ao", 1);
		
		// Each entry key is "class.method" with an optional descriptor. Dots become slashes, and
		// the split is at the last slash before '('. For example, "a.b.c(I)V" becomes "a/b/c(I)V"
		// with ending 5 and pos 3, giving owner "a/b" and name "c(I)V". Both parts then go through
		// decodeName.
		for(ConfigEntry entry : (Collection<ConfigEntry>)instance.getConfig().getSection("worldrenderer updates").entries.values())
		{
			String key = entry.name.replace('.', '/');
			String value = entry.value;
			
			int ending = key.indexOf('(');
			
			if(ending == -1)
			{
				ending = key.length();
			}
			
			// When the key starts with '(', ending is 0, the search from -1 returns -1 and the
			// error below is raised.
			int pos = key.lastIndexOf('/', ending - 1);
			
			if(pos == -1)
			{
				throw new RuntimeException("The class.method specified in the config is invalid (section worldrenderer updates, key " + key + ").");
			}
			
			String owner = decodeName(key.substring(0, pos));
			String name = decodeName(key.substring(pos + 1));
			
			// "ignore" registers an IgnorePatch and "syncte" a call-site rewrite allowing zero or
			// one match. Any other value stops registration with an exception.
			if(value.equals("ignore"))
			{
				registerPatch(owner, name, new IgnorePatch("8DkQ(hWgI+@/mqk6(pS1HJ:3Wr,8_Y[QDmIk52`>"));
			}
			else if(value.equals("syncte"))
			{
				addDefaultPatch(owner, name, "8DkQ(hWgI+@/mqk6(pS1HJ:3Wr,8_Y[QDmIk52`>", "miteren/H", "ap", -1);
			}
			else
			{
				throw new RuntimeException("The action specified in the config is invalid (section worldrenderer updates, key " + key + ").");
			}
		}
		
		if(!isModLoaded(CoreModPlugin.Bukkit))
		{
			registerPatch("hbHk5DNv=Sn,ve9%&2egr#3S,V8P([Kq.8'P09&7", ".BXD=XALv&HrN57Ij7S7n@[]>d9Ofl_NKK,J7+t6", new RegionExtractor("miteren/H", "aq", new FieldInsnNode(Opcodes.GETFIELD, "hbHk5DNv=Sn,ve9%&2egr#3S,V8P([Kq.8'P09&7", "h3iYrH5(hB<.(Ym=qM:9$s61VH*,UhG,:Q3$`ehF", null), -2, new MethodInsnNode(Opcodes.INVOKESTATIC, "%h8aNrU:gQ*nH-a]gA+c4#,Dh>b.fC*eXB^W$=8_", null, null), -1));
		}
		
		addInjectPatch(">3_RFpI6A:)`lYwAr=X?;P+91tWrHFD[2g,FqU&-", "HRY%h0Yksg-YsFc>vC&isjF%gIT[JY%$5O?XL0ws", InjectMode.MODE_BEFORE_RETURN, "miteren/H", "ar", true);
		// Expected count 0 makes matchesCount accept any number of matches for this rewrite.
		addDefaultPatch("hbHk5DNv=Sn,ve9%&2egr#3S,V8P([Kq.8'P09&7", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "TIb2lP)SXtJh2j-*@PQ(eJY=&7X<8]_4jaT]p)!$", "miteren/H", "as", 0);
		addFactoryPatch("]q!#JXfu[^orOM!`]0m*/IW6h8TkM9A]0).u7olM", ")%BnEr$2Tj3JVYO&]KTO9aVj*k$:8ubPq^IIud#t", "S6ZYgs3.!IW;q%teV8WAKX_VG+4K!6CH)_-__*DO", "miteren/H", "aw", 1);
		addDefaultPatch("hbHk5DNv=Sn,ve9%&2egr#3S,V8P([Kq.8'P09&7", "g'b:jPMBR$ls.>J'LKnuDpCQVEH2-J<^ad'DdAq2", "nR]#/!9!>EMG$q2-1`8LP4#+>[+*Ue9>bh3K[7jk", "miteren/H", "ax", 1);
		addInjectPatch("Zc:Q1i]@6=h[36ipEZ!qU,6!?VS%(>]Zg'cA^3!1", "u43^dO+L%P5<rk*`&bwpra*J.TS>vLEYtjM5@HdI", InjectMode.MODE_BEFORE_RETURN, "miteren/H", "ay", false);
		
		// Registrations for client classes happen only when isClient found the client class.
		if(isClient())
		{
			// Shared sets reused by many access patches in this block.
			EnumSet<ModifierChange> publicOnly = EnumSet.of(ModifierChange.Public);
			EnumSet<ModifierChange> protectedOnly = EnumSet.of(ModifierChange.Protected);
			
			addFactoryPatch("t[<OjIZf(,d#q7qIWh<K$XihSSFZdPd^5RC,$_?)", "gCIM1R:Q7]VX_)eO[<TC&+=v0/=#?&i(?In%j)N8", "2$>a<$at.w_oIqL;P+6u]!n83[oPBT`k<t#QP]%:", "miteren/H", "e", 1);
			
			if(!isModLoaded(CoreModPlugin.ShadersMod))
			{
				// This is the only flagged registration, so the CallSiteRewriter gets the this
				// parameter added.
				addFlaggedPatch("5$begol!`M5S[djkRNrod2HHV@[*I/eSIN]/5oGw", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "+^(A7g<FFgQ9*_%Jp9`Ro/quwR=Pu+NSK-ro;hK9", "miteren/HC", "g", 1, true);
				addDefaultPatch("5$begol!`M5S[djkRNrod2HHV@[*I/eSIN]/5oGw", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "8-`f'<]n*Cn#DjKGj!&M!p[HwsdAP+]vrJB([v$&", "miteren/HC", "h", 1);
				addDefaultPatch("5$begol!`M5S[djkRNrod2HHV@[*I/eSIN]/5oGw", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "4@keV/1r%jD<WtFc`Z)0Qm`;)s?*f(31`5fpdeaj", "miteren/HC", "m", 3);
				addInjectPatch("bvRZMLbi:,&FE+BOphU/Su<J!S[0[Fg$<`<Vl3GA", "q5n=v($jEf(iG-M7u6d9jqm9Ea'nPJ#h[G(bcTkD", InjectMode.MODE_AT_ENTRY, "miteren/HC", "i", true);
				addInjectPatch("*pFI)Ao[a?=tdX>-u<GwoOf.o/Vs94dtl4DgD64$", "*t@&/qE?VL>EV$>l;2+6O'mCjsJ8:Ug<+R2pTb>4", InjectMode.MODE_AT_ENTRY, "miteren/HC", "j", false);
				addInjectPatch("p7`3XfVA*263T9g$*nhODZ%%Fc$RC/(,%VF^n]2*", "!kdQ'@v)`APIuv#eN6?Y%[(&sR?hb#**9vOPM=>G", InjectMode.MODE_AT_ENTRY, "miteren/HC", "k", false);
				addInjectPatch("5$begol!`M5S[djkRNrod2HHV@[*I/eSIN]/5oGw", "FD`?Sk0sVPfUVt]fkIAG@clD%4MY-cNGFlY,&W3c", InjectMode.MODE_AT_ENTRY, "miteren/HC", "l", false);
				// Only clears final on the field; visibility is left as is.
				addFieldAccessPatch("N^`?Q]BcM@*H#MS3O8?JXbHFc`YlI`7-Tp4t3h!g", "7NCckY`#%aP$@Md7Jp2n-Ju+i?;HdD)c+p8jC];e", EnumSet.of(ModifierChange.UnFinal));
			}
			
			if(!isModLoaded(CoreModPlugin.OptiFine))
			{
				addDefaultPatch("bvRZMLbi:,&FE+BOphU/Su<J!S[0[Fg$<`<Vl3GA", "0cdH^Pc4F57/#WeZEl1jkhh6c2]Kgk0;k%,+r(%h", "5oBR'<jnthV`v62@<1VhZ_oI4Qs7npZVXYrb.!8W", "miteren/HC", "p", 1);
			}
			
			if(!isModLoaded(CoreModPlugin.OptiFine))
			{
				addDefaultPatch("oa!Bh4:&e_Sa,GZ3j$CN<pHY^HUe@r/l[aTBH&r;", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "tE;rlJ%m[:GR%<ZC!YF6DTMMvSNQ9_RV[s-GDfd+", "miteren/HC", "t", 1);
				
				// The culling group depends on both OptiFine being absent and this config flag.
				// Inside it, ShadersMod presence picks between two call targets for the same
				// rewrite.
				if(instance.getConfig().getEntry("transparent tweaks", "enableCullingTweaks").getBoolean())
				{
					addFieldAccessPatch("'XH#VC6V>o#1!OoP(+rF3!W^TA,bfsXIXjQ<rOjI", "pR=MO;6E]QW<[0aB<c`ThebSB/4S,^d(1jQ7O^)k", publicOnly);
					
					if(!isModLoaded(CoreModPlugin.ShadersMod))
					{
						addDefaultPatch("oa!Bh4:&e_Sa,GZ3j$CN<pHY^HUe@r/l[aTBH&r;", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "&i&*1PrJdH:U7UM+OLM6]ff+0ASJpXH*Ac0KZ;VP", "miteren/HC", "af", 1);
					}
					else
					{
						addDefaultPatch("oa!Bh4:&e_Sa,GZ3j$CN<pHY^HUe@r/l[aTBH&r;", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "$Y-Z%ErJ48A,G1o+V?v/NIOu!qDNv_tetwD!1uL]", "miteren/HC", "af", 1);
					}
					
					addDefaultPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "=U0m8Y.U9f6V9SCp+.OegkuDQ)&P>Xg0JlE+O7tY", "miteren/HC", "ah", 2);
					addInjectPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "&'HCn2DYfFFU=;-j,nB=1hIOaD&v%U6NqfC(TM%C", InjectMode.MODE_AT_ENTRY, "miteren/HC", "ai", true);
					addInjectPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "!,B:vi`gRpYb.(&p`d8Zck,Xiie1JqFW#HaJH7Gi", InjectMode.MODE_AT_ENTRY, "miteren/HC", "ak", true);
					
					if(!isModLoaded(CoreModPlugin.ShadersMod))
					{
						addInjectPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "+A6Oe`Wtau743Y'+GiEYK#uje3YUi-Kc/4BbB-oJ", InjectMode.MODE_AT_ENTRY, "miteren/HC", "al", true);
						addInjectPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "#,AO/gg5PV70Mg9^=Io'$^e>,$b>efX?%7L0XK?.", InjectMode.MODE_AT_ENTRY, "miteren/HC", "am", true);
					}
					
					addInjectPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "UbR>%>?,2:*wI#MiKg)kmI+j_U8;gdu0@K]V_SF.", InjectMode.MODE_AT_ENTRY, "miteren/HC", "an", true);
					addFieldPatch("'XH#VC6V>o#1!OoP(+rF3!W^TA,bfsXIXjQ<rOjI", "FCe", "J");
					addFieldPatch("'XH#VC6V>o#1!OoP(+rF3!W^TA,bfsXIXjQ<rOjI", "FCv", "B");
					addFieldPatch("'XH#VC6V>o#1!OoP(+rF3!W^TA,bfsXIXjQ<rOjI", "FCc", "Lnet/minecraft/world/chunk/Chunk;");
					addFieldAccessPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "s(jR!KiAEDBb*N(&p/3?6I391gp7oflT&n6PNT3k", publicOnly);
					addFieldAccessPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "/CW0pj'<veEP2r<d3TJ0`lYOLi`TDW^P%b4K#BbT", publicOnly);
					addFieldAccessPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "sLOl52V#@>[lSv<h;i,u8hH583vc2&)(E_kcUNu9", publicOnly);
					addFieldAccessPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "?kopGGLju_.:V9a7;3ArBNuorPO!PU(fQdl$LdG^", publicOnly);
					addFieldAccessPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "BwSCoY7(tjM4=6G_OSOU8s9qRcL<w:J=08874,8K", publicOnly);
					addFieldAccessPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "F3Sf/I'!KKHV8<9Nl05uWjoANU.;aD0:E,]RiLRp", publicOnly);
					addFieldAccessPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "*`[_Pod+#1l.*1^J0[0+mtX@iXaL1-d3M>(ahRj?", publicOnly);
					addFieldAccessPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "#0iMd7P*SV[-$]SstI8_9iR'NX+R1RHS)Z['QhF1", publicOnly);
					addFieldAccessPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "QZ(qsC3)>.qdpqrB?fE6YCHY!0j:I>P;`<%^X];)", publicOnly);
					// This field is both made public and has final cleared, unlike its neighbours,
					// which are only made public.
					addFieldAccessPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "/=`+KCI@#)3.FGQ>L,c@h&@Y1GCOPiQG@UNk406-", EnumSet.of(ModifierChange.Public, ModifierChange.UnFinal));
					addFieldAccessPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "sOLS_:L1dq8H9e!2[u)!iTdL;@!-&#<I![5[eS?0", publicOnly);
					addFieldAccessPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "3d*6]4s$)wXBXGPUd7pd1lSJ`=O>FF5v1&,gmb`=", publicOnly);
					addFieldAccessPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "qo29%$2*PR)_n&H(4R^W:g%'AM(QSbsq>vlEsjwD", publicOnly);
					addFieldAccessPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", ";-*dZ<+&)mAFIPE<Vt49IUNg2BsQ@LJ0-ck(9H@P", publicOnly);
					addFieldAccessPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "(w@k<nhh.M&/6i?E-*'4cuhAtcCNMjesvB(TSIN=", publicOnly);
					addFieldAccessPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "BZNT06be%?P6NqhRnf.A>LmsbMTq0267t&<&pO7b", publicOnly);
					addFieldAccessPatch(">H:Ye-i#ev`H@K*oA7fPN2#(]3,ES,.<OncLh8Pf", "TUL6b'F;(IO%ss])CCgrI%'E'XZFf7/X%*G;/Vc6", publicOnly);
					
					// A dedicated patcher for this method, registered without the generic helpers.
					registerPatch("]$a`:].5#7mTJ^,?oCKM)+)+V/^dl&V8CjOkvGs9", "M>6ReSMD`G[&DXZcGC9je-TV^B=uYMplK@@qj1MH", new ViewDistancePatcher());
				}
			}
			
			addDefaultPatch("'XH#VC6V>o#1!OoP(+rF3!W^TA,bfsXIXjQ<rOjI", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "cY;aUQ)r%:0ugX5Lh12W88HS>n)`%-odo`E7vmOm", "miteren/HC", "y", 1);
			addDefaultPatch("ZSD1?n[+Y!cW4M_;i?%!C#L)CC0)r8[fhk,8&Gw,", "D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:", "<KuHk_2&+XtT?3qbdos/4A'DEl'7=*,ga0HSeL#]", "miteren/HC", "ag", 1);
			addInjectPatch("qc?5#C7vM=l.h1*%L81F0;Zn$qn:,S=(Z0&3UP'X", "l[tL1TuTts4m1.>EFHP$G+9;aVA?KhE8sPNY?ti.", InjectMode.MODE_BEFORE_RETURN, "miteren/HC", "aj", false);
			// Adds six double fields to the same class under the fixed field id, each as its own
			// NamedPatch.
			addFieldPatch("t#[K^5_7Kw8pX.E4Lw;`o`OcY9%U@0OdYkmX40*W", "FCa0", "D");
			addFieldPatch("t#[K^5_7Kw8pX.E4Lw;`o`OcY9%U@0OdYkmX40*W", "FCa1", "D");
			addFieldPatch("t#[K^5_7Kw8pX.E4Lw;`o`OcY9%U@0OdYkmX40*W", "FCa2", "D");
			addFieldPatch("t#[K^5_7Kw8pX.E4Lw;`o`OcY9%U@0OdYkmX40*W", "FCa3", "D");
			addFieldPatch("t#[K^5_7Kw8pX.E4Lw;`o`OcY9%U@0OdYkmX40*W", "FCa4", "D");
			addFieldPatch("t#[K^5_7Kw8pX.E4Lw;`o`OcY9%U@0OdYkmX40*W", "FCa5", "D");
			
			// Font renderer changes need both OptiFine absent and the config flag. Fields and
			// methods are widened to protected, except the last field, which is made public.
			if(!isModLoaded(CoreModPlugin.OptiFine) && instance.getConfig().getEntry("transparent tweaks", "enableFontRendererTweaks").getBoolean())
			{
				addFactoryPatch("6IWE6swW^a/PDh/;5+>h55F`aMb,:n-p(p![JLX_", "''hv:9^QWlS`1?IRmdN+O1oPnma9:B;'4JJ]Pgq.", "h2qDhG;Eo:+s?'`(QG%ls_u^ufv9pn12N-I%10ku", "miteren/HC", "ao", 2);
				addFieldAccessPatch("h2qDhG;Eo:+s?'`(QG%ls_u^ufv9pn12N-I%10ku", "rQB_5rnNZ]Iol0(iegp#@<18%b5h5^22%)'E/6pk", protectedOnly);
				addFieldAccessPatch("h2qDhG;Eo:+s?'`(QG%ls_u^ufv9pn12N-I%10ku", "TLKdm@hk+dp==Y=^rQcJ($eD6CgA)omJ-[bn`Tac", protectedOnly);
				addFieldAccessPatch("h2qDhG;Eo:+s?'`(QG%ls_u^ufv9pn12N-I%10ku", "2um47;t?COU+1*vZ^Q*+c1oJ$@SBP#[Nh1M`@NAf", protectedOnly);
				addMethodAccessPatch("h2qDhG;Eo:+s?'`(QG%ls_u^ufv9pn12N-I%10ku", "t]@.:s2BH]t9obtp96o7F>tpjl4C@uLp^16/HOvw", protectedOnly);
				addMethodAccessPatch("h2qDhG;Eo:+s?'`(QG%ls_u^ufv9pn12N-I%10ku", "'BXhG57vI1-/Nr/(UrFrj55SiQo'cPIa>d?o*4Wn", protectedOnly);
				addFieldAccessPatch("^hqqHC#S'q<TRAk]cgA8+f:aA%CFj$<[L^R''rYF", "J]vrWE-lAwHZY1g;iX)4Can#NejPfnc^ih+D83%5", publicOnly);
			}
		}
		
		// Recorded after every registration so logStats can compare it with the set's later size.
		totalPatches = patchedClasses.size();
		
		state = InitState.READY;
	}
	
	/**
	 * Any descriptor longer than one character (object or array) gets ARETURN, e.g. "[I" or
	 * "Ljava/lang/String;". Boolean, byte, char and short share IRETURN. An unlisted single
	 * character throws.
	 */
	public static final InsnNode getReturnOpcode(String typename)
	{
		if(typename.length() > 1)
		{
			return new InsnNode(Opcodes.ARETURN);
		}
		else
		{
			switch(typename.charAt(0))
			{
			case 'V':
				return new InsnNode(Opcodes.RETURN);
			case 'I':
			case 'B':
			case 'C':
			case 'S':
			case 'Z':
				return new InsnNode(Opcodes.IRETURN);
			case 'F':
				return new InsnNode(Opcodes.FRETURN);
			case 'J':
				return new InsnNode(Opcodes.LRETURN);
			case 'D':
				return new InsnNode(Opcodes.DRETURN);
			}
		}
		
		throw new IllegalArgumentException(typename);
	}
	
	/**
	 * Like getReturnOpcode, but 'V' has no load form and throws along with any other unlisted
	 * character.
	 */
	public static final int getLoadOpcode(String typename)
	{
		if(typename.length() > 1)
		{
			return Opcodes.ALOAD;
		}
		
		switch(typename.charAt(0))
		{
		case 'I':
		case 'Z':
		case 'B':
		case 'C':
		case 'S':
			return Opcodes.ILOAD;
		case 'F':
			return Opcodes.FLOAD;
		case 'J':
			return Opcodes.LLOAD;
		case 'D':
			return Opcodes.DLOAD;
		default:
			break;
		}
		
		throw new IllegalArgumentException(typename);
	}
	
	/**
	 * Builds the sequence that turns an Object on the stack into typename. For reference types it
	 * is only a cast: "Ljava/lang/String;" is cast to "java/lang/String", while an array
	 * descriptor such as "[I" is used as is, since that is its internal name.
	 */
	public static final InsnList createUnboxing(String typename)
	{
		InsnList list = new InsnList();
		
		if(typename.length() > 1)
		{
			// Only the L...; form is stripped to an internal name; array descriptors stay whole.
			list.add(new TypeInsnNode(Opcodes.CHECKCAST, typename.startsWith("L") ? typename.substring(1, typename.length() - 1) : typename));
		}
		else
		{
			String valueType = null;
			String wrapperName;
			
			switch(typename.charAt(0))
			{
			case 'Z':
				wrapperName = "Boolean";
				break;
			case 'B':
				wrapperName = "Byte";
				break;
			case 'C':
				wrapperName = "Character";
				// Character and Integer are set by hand because lowercasing their wrapper names
				// would not give "char" or "int".
				valueType = "char";
				break;
			case 'S':
				wrapperName = "Short";
				break;
			case 'I':
				wrapperName = "Integer";
				valueType = "int";
				break;
			case 'F':
				wrapperName = "Float";
				break;
			case 'J':
				wrapperName = "Long";
				break;
			case 'D':
				wrapperName = "Double";
				break;
			default:
				throw new RuntimeException();
			}
			
			// The other wrappers lowercase to their primitive names, e.g. "Double" gives "double"
			// and the call doubleValue.
			if(valueType == null)
			{
				valueType = wrapperName.toLowerCase(Locale.ENGLISH);
			}
			
			String type = "java/lang/" + wrapperName;
			
			list.add(new TypeInsnNode(Opcodes.CHECKCAST, type));
			// For example, 'J' yields CHECKCAST java/lang/Long then longValue()J.
			list.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, type, valueType + "Value", "()" + typename));
		}
		
		return list;
	}
	
	/**
	 * Reference types need no boxing, so an empty list is returned for them. Primitives get one
	 * static valueOf call, e.g. 'I' gives Integer.valueOf(I)Ljava/lang/Integer;.
	 */
	public static final InsnList createBoxing(String typename)
	{
		InsnList list = new InsnList();
		
		if(typename.length() > 1)
		{
			return list;
		}
		else
		{
			String wrapperName;
			
			switch(typename.charAt(0))
			{
			case 'Z':
				wrapperName = "Boolean";
				break;
			case 'B':
				wrapperName = "Byte";
				break;
			case 'C':
				wrapperName = "Character";
				break;
			case 'S':
				wrapperName = "Short";
				break;
			case 'I':
				wrapperName = "Integer";
				break;
			case 'F':
				wrapperName = "Float";
				break;
			case 'J':
				wrapperName = "Long";
				break;
			case 'D':
				wrapperName = "Double";
				break;
			default:
				throw new RuntimeException();
			}
			
			String type = "java/lang/" + wrapperName;
			
			list.add(new MethodInsnNode(Opcodes.INVOKESTATIC, type, "valueOf", "(" + typename + ")L" + type + ";"));
		}
		
		return list;
	}
	
	public static final InsnList copyInstructions(InsnList source)
	{
		// The first pass gives every source label a fresh label. clone then points jumps and
		// switches in the copy at the copy's own labels instead of the source's.
		Map labels = new HashMap();
		
		for(ListIterator it = source.iterator(); it.hasNext();)
		{
			AbstractInsnNode insn = (AbstractInsnNode)it.next();
			
			if(insn instanceof LabelNode)
			{
				labels.put((LabelNode)insn, new LabelNode());
			}
		}
		
		InsnList list = new InsnList();
		
		for(ListIterator it = source.iterator(); it.hasNext();)
		{
			// The source list is only read, so it stays intact and can be copied again.
			list.add(((AbstractInsnNode)it.next()).clone(labels));
		}
		
		return list;
	}
	
	public static final MiteRenLoader getInstance()
	{
		return instance;
	}
	
	/**
	 * Replaces any existing loader without checking, so code holding the old instance keeps the
	 * old logger and config.
	 */
	public static final void createInstance()
	{
		instance = new MiteRenLoader();
	}
	
	/**
	 * The game directory comes from the launch wrapper's "launchArgs" blackboard entry, falling
	 * back to the working directory. Returns null when the config folder is missing and cannot be
	 * created. That warning path needs instance to be set.
	 */
	public static final File getConfigFile()
	{
		String gameDir = null;
		
		Map argv = (Map)Launch.blackboard.get("launchArgs");
		
		if(argv != null)
		{
			gameDir = (String)argv.get("--gameDir");
		}
		
		File dir;
		
		if(gameDir != null)
		{
			dir = new File(gameDir);
		}
		else
		{
			dir = new File(".");
		}
		
		File configDir = new File(dir, "config");
		
		if(!configDir.exists() && !configDir.mkdirs())
		{
			instance.logger.warn("Can't create config folder at " + configDir + ".");
			return null;
		}
		
		return new File(configDir, "miteren.ini");
	}
	
	/**
	 * Returns null for a class that has had no registration, which registerPatch relies on to
	 * create sections.
	 */
	public static final MultiMap getConfigSection(String name)
	{
		return (MultiMap)configSections.get(name);
	}
	
	public static final String remapFieldName(String owner, String name, String desc)
	{
		return FMLDeobfuscatingRemapper.INSTANCE.mapFieldName(owner, name, desc);
	}
	
	public static final String remapMethodName(String owner, String name, String desc)
	{
		return FMLDeobfuscatingRemapper.INSTANCE.mapMethodName(owner, name, desc);
	}
	
	/**
	 * A non-static call gets its owner prepended as the first parameter so the static target still
	 * receives the receiver. For example, owner "a/B" with desc "(I)V" becomes "(La/B;I)V". A call
	 * that is already static keeps its descriptor.
	 */
	public static final void makeStatic(MethodInsnNode input, String newOwner, String newName)
	{
		if(input.getOpcode() != Opcodes.INVOKESTATIC)
		{
			input.desc = "(L" + input.owner + ";" + input.desc.substring(1);
		}
		
		input.setOpcode(Opcodes.INVOKESTATIC);
		input.owner = newOwner;
		input.name = newName;
		
		try
		{
			// The interface flag is cleared through reflection. If that field cannot be found or
			// set, the exception is dropped and the other changes still stand.
			MethodInsnNode.class.getField("itf").setBoolean(input, false);
		}
		catch(Exception ex)
		{
			;
		}
	}
	
	/**
	 * Increments every local index at or above threshold in load, store and iinc instructions,
	 * which frees slot threshold for a new local. For example, with threshold 2, slot 1 stays 1
	 * and slot 2 becomes 3. Only the instruction list is changed.
	 */
	public static final void shiftLocalVars(InsnList insns, int threshold)
	{
		for(ListIterator it = insns.iterator(); it.hasNext();)
		{
			AbstractInsnNode insn = (AbstractInsnNode)it.next();
			
			if(insn instanceof VarInsnNode)
			{
				VarInsnNode vnode = (VarInsnNode)insn;
				
				if(vnode.var < threshold || vnode.var > Integer.MAX_VALUE)
				{
					continue;
				}
				
				++vnode.var;
			}
			else if(insn instanceof IincInsnNode)
			{
				IincInsnNode iinode = (IincInsnNode)insn;
				
				if(iinode.var < threshold || iinode.var > Integer.MAX_VALUE)
				{
					continue;
				}
				
				++iinode.var;
			}
		}
	}
	
	/**
	 * Copies the descriptor character by character and replaces each L...; class name with its
	 * mapped name. For example, "(La/b;I)V" becomes "(L", the mapped "a/b", then ";I)V".
	 * Characters inside a name are held back until its ';' and are not copied one by one.
	 */
	public static final String remapDescriptor(String input)
	{
		StringBuilder sb = new StringBuilder();
		
		int nameStart = -1;
		
		for(int i = 0; i < input.length(); ++i)
		{
			char ch = input.charAt(i);
			
			if(nameStart != -1)
			{
				if(ch == ';')
				{
					sb.append('L');
					
					String className = input.substring(nameStart, i);
					
					sb.append(FMLDeobfuscatingRemapper.INSTANCE.map(className));
					sb.append(';');
					
					nameStart = -1;
				}
			}
			else if(ch == 'L')
			{
				nameStart = i + 1;
			}
			else
			{
				sb.append(ch);
			}
		}
		
		return sb.toString();
	}
	
	public static final String remapClassName(String name)
	{
		return FMLDeobfuscatingRemapper.INSTANCE.map(name);
	}
	
	public static final Logger getLogger(MiteRenLoader instance)
	{
		return instance.logger;
	}
	
	public static final void dumpClass(String className, byte[] data)
	{
		// Runs of characters other than word characters and dots become one dot, e.g. "a/b/C"
		// gives "fcd_a.b.C" in the working directory.
		String fileName = "fcd_" + className.replaceAll("[^\\w\\.]+", ".");
		
		int idx = 0;
		File file;
		
		// Never overwrites an earlier dump. The first file has no suffix, then "_1", "_2" and so
		// on until an unused name is found.
		while((file = new File(fileName + (idx > 0 ? "_" + idx : "") + ".class")).exists())
		{
			++idx;
		}
		
		try
		{
			Errors.writeFile(file, data);
		}
		catch(IOException ex)
		{
			// A failed write is only logged, so dumping never interrupts the caller.
			logError("Can't write " + file + ": " + ex.getMessage());
		}
	}
	
	/**
	 * Logs applied as the baseline minus the classes still in the set, then logs one getClassHash
	 * result per remaining class name, at trace level.
	 */
	public static final void logStats()
	{
		instance.logger.debug("{} / {} applied", totalPatches - patchedClasses.size(), totalPatches);
		
		StringBuilder sb = new StringBuilder();
		
		for(String className : (Set<String>)patchedClasses)
		{
			if(sb.length() > 0)
			{
				sb.append(' ');
			}
			
			sb.append(getClassHash(className));
		}
		
		instance.logger.trace(sb);
	}
	
	/**
	 * Returns at once when a loader exists. Otherwise it reports the mod jar's name, or "null",
	 * with the hash of its bytes (0 when unreadable), prints the message to stderr and throws, so
	 * startup stops.
	 */
	public static final void checkCoreLoaded()
	{
		if(instance != null)
		{
			boolean ready = instance.ready;
			
			return;
		}
		
		File coreJar = Errors.getModFile();
		
		byte[] data;
		int dataHash = 0;
		
		if(coreJar != null)
		{
			data = Errors.readFile(coreJar, null);
		}
		else
		{
			data = null;
		}
		
		if(data != null)
		{
			dataHash = Arrays.hashCode(data);
		}
		
		String message = String.format("[%s (%08x)]: The core mod component of MiteRen isn't loaded. Do not add MiteRen to another jar or install it as a \"jar mod\". It has to be put into the mods folder instead.", coreJar != null ? coreJar.getName() : "null", dataHash);
		
		System.err.println(message);
		
		throw new IllegalStateException(message);
	}
	
	/**
	 * The padding byte exists only to give this constructor a distinct signature and is not
	 * stored.
	 */
	private CoreTransformer(int popCount, int pushCount, byte padding)
	{
		this.popCount = popCount;
		this.pushCount = pushCount;
	}
}
